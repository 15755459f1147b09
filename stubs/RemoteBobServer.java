/*
 * Stand-in for the RemoteBOB server of the Psipenta ERP, which can't be had here. It is no part of the
 * jBOB library: it is the other side of the wire, written from what the library's code sends and reads,
 * so that the library can be tried and tested. It keeps real state in memory (records shared by all
 * connections, BOs and windows per connection) and computes every reply from what was sent before.
 *
 * Start: java stubs/RemoteBobServer.java [port] [data file]   (4711 and stubs/remotebob.properties;
 * port 0 takes a free one). It binds 127.0.0.1 only.
 */
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

public class RemoteBobServer {

    // psipenta exception codes, as in the library's PsipentaCppExceptionIDs
    static final int ARGUMENT_IS_WRONG = 7895090, BO_ERROR = 7891766, CONTENT_UNSAVED = 7891765,
            END_OF_DATA = 7895093, NO_AUTHORIZATION = 7891810, NO_SELECTION_SET = 7891764,
            NOT_FOUND_IN = 7891767, NOT_PLAUSIBLE = 7891761, OTHER_PROCESS_WINDOW_ACTIVE = 7891814,
            OUTPUT_FIELD = 7891762, READ_BEFORE_SAVE = 7891812, READ_BEFORE_REMOVE = 7891813, MISSING_LANGUAGE = 7891578,
            NO_USER_IS_LOGGED_IN = 8024377, NOT_CREATED_BY_LOOKUP_REFERENCE = 7892019,
            SOURCE_BO_OF_REFERENCE_IS_GONE = 7892020, SOURCE_WINDOW_OF_REF_IS_GONE = 7892021,
            FORCED_REFERENCE_STARTED = 7891831, RESULT_BO_ERROR = -7891766;

    static final String[] OBJECT_TYPES = { "APPLICATION", "BO", "OVERVIEW", "DETAIL", "WIN", "SELWIN", "PROCWIN", "FILTER" };

    // function ids of the library's RBOBPacket.FunctionId
    static final Map<Integer, String> FUNCTIONS = new HashMap<>();
    static {
        String[] table = ("1002 APPLICATION_GET_ACTIVE_BO 1004 APPLICATION_LOGIN 1005 APPLICATION_LOGOUT "
                + "1006 APPLICATION_CREATE_BO 1007 APPLICATION_DESTROY_BO 1012 APPLICATION_GET_MESSAGE_ID "
                + "1013 APPLICATION_PING 1014 APPLICATION_GET_SERVER_VERSION 1015 APPLICATION_GET_UNICODE_MESSAGE "
                + "1016 APPLICATION_GET_TEXT_TYPE 1017 APPLICATION_GET_TEXT_ENUM 2000 APPLICATION_VERIFY_PASSWORD "
                + "1021 BO_GET_FILTER 1022 BO_GET_OVERVIEW 1023 BO_GET_DETAIL 1024 BO_GET_PROCESS_WINDOW "
                + "1025 BO_SET_ACTIVE_WIN 1026 BO_GET_ACTIVE_WIN 1027 BO_SET_FIELD_CONTENT 1028 BO_GET_FIELD_CONTENT "
                + "1030 BO_GET_ARRAY_SIZE 1036 BO_CREATE_REFERENCE_BO 1037 BO_FINISH_LOOKUP_REFERENCE "
                + "1038 BO_GET_SHORT_NAME 1039 BO_GET_FIELD_CONTENTS 1040 WIN_EXIT 1043 WIN_CLEAR "
                + "1045 WIN_GET_ACTIVE_FIELD 1046 WIN2_GET_FIELD_CONTENT 1047 WIN2_GET_FIELD_CONTENTS "
                + "1048 WIN2_SET_FIELD_CONTENT 1050 SELWIN_EXECUTE 1051 SELWIN_GOTO_PROCESS_WINDOW "
                + "1061 FILTER_GOTO_OVERVIEW 1062 FILTER_GOTO_DETAIL 1071 OVERVIEW_GOTO_DETAIL 1072 OVERVIEW_SELECT "
                + "1073 OVERVIEW_DESELECT 1074 OVERVIEW_REMOVE_SELECTED 1075 OVERVIEW_CREATE_COLLECTIVE_REFERENCE_BO "
                + "1076 OVERVIEW_SELECT_MULTIPLE 1077 OVERVIEW_GET_ARRAY_SIZE 1083 DETAIL_SKIP 1084 DETAIL_READ "
                + "1085 DETAIL_SAVE 1086 DETAIL_REMOVE 1087 DETAIL_DETAIL_EXECUTE 1100 PROCWIN_SKIP "
                + "1101 PROCWIN_EXECUTE 1102 PROCWIN_GET_METHOD_NAME").split(" ");
        for (int i = 0; i < table.length; i += 2) {
            FUNCTIONS.put(Integer.parseInt(table[i]), table[i + 1]);
        }
    }

    static final int SKIP_TO_FIRST = Integer.MAX_VALUE - 1, SKIP_TO_LAST = Integer.MAX_VALUE;
    static final int MAX_BLOCK_CHARS = 8190; // stuff char included
    static final String NULL_POINTER = "00000000000000000000000000000000";

    static Properties data = new Properties();
    /** the records of all connections: BO type -> key -> field -> value */
    static final Map<String, TreeMap<String, Map<String, String>>> store = new HashMap<>();
    static final AtomicLong pointers = new AtomicLong();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4711;
        String file = args.length > 1 ? args[1] : "stubs/remotebob.properties";
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("RemoteBOB stand-in listening on 127.0.0.1:" + server.getLocalPort());
        System.out.flush();
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> new Session(socket).run()).start();
        }
    }

    static String newPointer() {
        return String.format("%032x", pointers.incrementAndGet());
    }

    static List<String> list(String key) {
        String value = data.getProperty(key, "");
        return value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split(",")));
    }

    static TreeMap<String, Map<String, String>> records(String type) {
        return store.computeIfAbsent(type, t -> new TreeMap<>());
    }

    // ***** values on the wire *****

    static String wireInt(int value) {
        String digits = Long.toString(Math.abs((long) value));
        int pad = 10 - digits.length() - (value < 0 ? 1 : 0);
        return (value < 0 ? "-" : "") + "0".repeat(Math.max(0, pad)) + digits;
    }

    static String wireString(String value) {
        return value == null ? "00000-" : String.format("%05d:", value.length()) + value;
    }

    static String wireStrings(List<String> values) {
        StringBuilder result = new StringBuilder(wireInt(values.size()));
        for (String value : values) {
            result.append(wireString(value));
        }
        return result.toString();
    }

    /** reads the values of a request */
    static class Reader {
        final String text;
        int position;

        Reader(String text, int position) {
            this.text = text;
            this.position = position;
        }

        String take(int count) {
            if (position + count > text.length()) {
                throw new Failure("Malformed request: too short");
            }
            position += count;
            return text.substring(position - count, position);
        }

        int readInt() {
            try {
                return Integer.parseInt(take(10));
            } catch (NumberFormatException e) {
                throw new Failure("Malformed request: bad int");
            }
        }

        String readString() {
            int length = Integer.parseInt(take(5));
            return take(1).equals("-") ? null : take(length);
        }

        boolean readBoolean() {
            return !take(1).equals("0");
        }

        List<String> readStrings() {
            List<String> values = new ArrayList<>();
            for (int count = readInt(); count > 0; count--) {
                values.add(readString());
            }
            return values;
        }

        List<Integer> readInts() {
            List<Integer> values = new ArrayList<>();
            for (int count = readInt(); count > 0; count--) {
                values.add(readInt());
            }
            return values;
        }
    }

    /** a `5:` reply: malformed requests, unknown functions and pointers */
    static class Failure extends RuntimeException {
        Failure(String message) {
            super(message);
        }
    }

    /** a `4:` reply: a psipenta exception */
    static class BobError extends RuntimeException {
        final int code;
        final String symbol;

        BobError(int code, String symbol, String description) {
            super(description);
            this.code = code;
            this.symbol = symbol;
        }
    }

    /** a result code BO_ERROR or END_OF_DATA, with the message it leaves */
    static class Result extends RuntimeException {
        final int result, code;

        Result(int result, int code, String message) {
            super(message);
            this.result = result;
            this.code = code;
        }
    }

    // ***** BOs and windows *****

    static class Bo {
        final String pointer = newPointer(), type;
        final List<String> fields;
        final Win filter, overview, detail;
        Win process, active;
        Bo lookupSource;
        String lookupField;

        Bo(String type) {
            this.type = type;
            fields = list("bo." + type + ".fields");
            filter = new Win(this, 'F');
            overview = new Win(this, 'O');
            detail = new Win(this, 'D');
            active = filter;
        }

        List<Win> windows() {
            List<Win> windows = new ArrayList<>(Arrays.asList(filter, overview, detail));
            if (process != null) {
                windows.add(process);
            }
            return windows;
        }

        TreeMap<String, Map<String, String>> records() {
            return RemoteBobServer.records(type);
        }

        String keyField() {
            return fields.get(0);
        }

        String field(String name) {
            String plain = (name != null && name.startsWith(type + "-")) ? name.substring(type.length() + 1) : name;
            if (!fields.contains(plain)) {
                throw new BobError(NOT_FOUND_IN, name, "Field " + name + " not found in " + type);
            }
            return plain;
        }

        /** keys of the records whose fields equal every non-empty filter field, by key */
        List<String> filtered() {
            List<String> keys = new ArrayList<>();
            for (Map.Entry<String, Map<String, String>> record : records().entrySet()) {
                boolean matches = true;
                for (Map.Entry<String, String> condition : filter.values.entrySet()) {
                    String value = condition.getValue();
                    matches &= value == null || value.isEmpty() || value.equals(record.getValue().get(condition.getKey()));
                }
                if (matches) {
                    keys.add(record.getKey());
                }
            }
            return keys;
        }

        /** sets the fields of a declared operation; unknown operation: BO_ERROR result */
        void operate(String operation, Map<String, String> target) {
            String assignments = data.getProperty("bo." + type + ".operation." + operation);
            if (assignments == null) {
                throw new Result(RESULT_BO_ERROR, NOT_FOUND_IN, "Operation " + operation + " not found in " + type);
            }
            for (String assignment : assignments.split(";")) {
                String[] parts = assignment.split("=", 2);
                target.put(field(parts[0].trim()), parts.length > 1 ? parts[1] : "");
            }
        }
    }

    static class Win {
        final String pointer = newPointer();
        final Bo bo;
        final char kind;
        final Map<String, String> values = new LinkedHashMap<>();
        String activeField;
        // overview
        final List<String> rows = new ArrayList<>();
        final Map<Integer, TreeSet<Integer>> selections = new TreeMap<>();
        // detail
        String readKey;
        List<String> collection;
        boolean unsaved;
        // process window
        List<String> steps;
        int step;

        Win(Bo bo, char kind) {
            this.bo = bo;
            this.kind = kind;
        }

        TreeSet<Integer> selection(int context) {
            return selections.computeIfAbsent(context, c -> new TreeSet<>());
        }

        int row(int row) {
            if (row < 1 || row > rows.size()) {
                throw new BobError(ARGUMENT_IS_WRONG, "row", "Row " + row + " is not in the overview");
            }
            return row;
        }

        /** the detail shows a record (null: empty) */
        void show(String key) {
            Map<String, String> record = key == null ? null : bo.records().get(key);
            values.clear();
            if (record != null) {
                values.putAll(record);
            }
            readKey = record == null ? null : key;
            unsaved = false;
        }

        void clear() {
            values.clear();
            rows.clear();
            selections.clear();
            readKey = null;
            unsaved = false;
        }

        String value(String field, int row) {
            String name = bo.field(field);
            if (kind != 'O') {
                return values.get(name);
            }
            if (row < 1 || row > rows.size()) {
                throw new BobError(END_OF_DATA, field, "Row " + row + " is past the end of the overview");
            }
            Map<String, String> record = bo.records().get(rows.get(row - 1));
            return record == null ? null : record.get(name);
        }

        String formatted(String field, String format, int row) {
            String value = value(field, row);
            if (format == null || format.isEmpty() || format.equals("%s")) {
                return value;
            }
            try {
                boolean whole = format.matches(".*[dxo]$");
                Object number = whole ? (Object) Long.parseLong(value.trim()) : (Object) Double.parseDouble(value.trim());
                return String.format(Locale.ROOT, format, number);
            } catch (RuntimeException e) {
                throw new BobError(ARGUMENT_IS_WRONG, field, "Value of " + field + " can't be formatted with " + format);
            }
        }

        List<String> contents(List<String> fields, String format, int from, int to) {
            List<String> contents = new ArrayList<>();
            int first = kind == 'O' ? Math.max(from, 1) : 1;
            int last = kind == 'O' ? Math.min(to, rows.size()) : 1;
            for (int row = first; row <= last; row++) {
                for (String field : fields) {
                    contents.add(formatted(field, format, row));
                }
            }
            return contents;
        }

        void set(String field, String value) {
            if (kind == 'O') {
                throw new BobError(OUTPUT_FIELD, field, "Field " + field + " of an overview is an output field");
            }
            values.put(bo.field(field), value);
            activeField = field;
            unsaved |= kind == 'D';
        }

        /** a declared operation: filter: its fields; detail: the window and the record read; overview: the selected records */
        void execute(String operation) {
            if (kind == 'O') {
                for (Integer row : selectedRows()) {
                    Map<String, String> record = bo.records().get(rows.get(row - 1));
                    if (record != null) {
                        bo.operate(operation, record);
                    }
                }
            } else if (kind == 'D') {
                if (readKey == null || !bo.records().containsKey(readKey)) {
                    throw new Result(RESULT_BO_ERROR, READ_BEFORE_SAVE, "No record read in the detail of " + bo.type);
                }
                bo.operate(operation, values);
                bo.operate(operation, bo.records().get(readKey));
            } else {
                bo.operate(operation, values);
            }
        }

        TreeSet<Integer> selectedRows() {
            TreeSet<Integer> all = new TreeSet<>();
            selections.values().forEach(all::addAll);
            return all;
        }
    }

    // ***** one connection *****

    static class Session implements Runnable {
        final Socket socket;
        final String applicationPointer = newPointer();
        final Map<String, Object> objects = new HashMap<>();
        final List<String> deleted = new ArrayList<>();
        String user, lastMessage;
        int lastCode;
        Bo activeBo;

        Session(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                if (!handshake(in, out)) {
                    return;
                }
                while (true) {
                    String request = receive(in);
                    if (request.startsWith("6:")) {
                        send(out, "3:" + wireInt(0));
                        return;
                    }
                    String reply;
                    synchronized (store) {
                        reply = answer(request);
                    }
                    send(out, reply);
                }
            } catch (SocketTimeoutException e) {
                // idle past the handshake's timeout: the connection is closed
            } catch (IOException e) {
                // the client went away
            }
        }

        boolean handshake(DataInputStream in, OutputStream out) throws IOException {
            byte[] protocol = new byte[9];
            in.readFully(protocol);
            if (!new String(protocol, 4, 5, StandardCharsets.US_ASCII).equals("TPPC2")) {
                return false;
            }
            byte[] name = new byte[in.readInt()];
            in.readFully(name);
            String datapool = new String(name, StandardCharsets.UTF_8);
            if (in.readInt() != 4) {
                return false;
            }
            int size = in.readInt();
            if (in.readInt() != size) {
                return false;
            }
            byte[] payload = new byte[size];
            in.readFully(payload);
            Reader reader = new Reader(new String(payload, StandardCharsets.UTF_16LE), 0);
            int timeout = reader.readInt();
            reader.readString(); // the client's features
            List<String> datapools = list("datapools");
            if (!datapool.isEmpty() && !datapools.contains(datapool)) {
                sendNonStreaming(out, "5:" + wireString("Unknown datapool " + datapool) + wireInt(-1) + wireInt(0));
                return false;
            }
            socket.setSoTimeout(timeout * 1000);
            sendNonStreaming(out, "3:" + applicationPointer + wireString(null)
                    + wireString("remotebob-" + (datapool.isEmpty() ? datapools.get(0) : datapool) + ".log")
                    + wireString("STREAMING,ENHANCED_EXCEPTIONS"));
            return true;
        }

        void sendNonStreaming(OutputStream out, String reply) throws IOException {
            byte[] chars = (reply + '\0').getBytes(StandardCharsets.UTF_16LE);
            ByteBuffer block = ByteBuffer.allocate(12 + chars.length);
            block.putInt(4).putInt(chars.length).putInt(chars.length).put(chars);
            out.write(block.array());
            out.flush();
        }

        String receive(DataInputStream in) throws IOException {
            StringBuilder packet = new StringBuilder();
            boolean more = true;
            while (more) {
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                String block = new String(payload, StandardCharsets.UTF_16LE);
                more = block.startsWith("+");
                packet.append(block, 1, block.length());
            }
            return packet.toString();
        }

        void send(OutputStream out, String reply) throws IOException {
            int position = 0;
            do {
                int end = Math.min(reply.length(), position + MAX_BLOCK_CHARS - 1);
                byte[] chars = ((end < reply.length() ? "+" : "-") + reply.substring(position, end))
                        .getBytes(StandardCharsets.UTF_16LE);
                out.write(ByteBuffer.allocate(4 + chars.length).putInt(chars.length).put(chars).array());
                position = end;
            } while (position < reply.length());
            out.flush();
        }

        /** the reply to one request, with the deleted-objects list */
        String answer(String request) {
            deleted.clear();
            String function = "?", objectKind = "?";
            String pointer = "";
            try {
                if (!request.startsWith("1:") || request.length() < 45) {
                    throw new Failure("Malformed request");
                }
                int objectType = Integer.parseInt(request.substring(2, 6));
                function = FUNCTIONS.get(Integer.parseInt(request.substring(7, 11)));
                pointer = request.substring(12, 44);
                if (function == null || objectType < 0 || objectType >= OBJECT_TYPES.length) {
                    throw new Failure("Unknown function " + request.substring(2, 11));
                }
                objectKind = OBJECT_TYPES[objectType];
                Object target = target(objectKind, pointer);
                return "3:" + call(function, target, new Reader(request, 45)) + deletedList();
            } catch (Result result) {
                remember(result.getMessage(), result.code);
                return "3:" + wireInt(result.result) + deletedList();
            } catch (BobError error) {
                remember(error.getMessage(), error.code);
                return "4:" + wireString(objectKind) + wireString(function) + wireInt(0) + wireInt(error.code)
                        + wireInt(0) + wireString(error.symbol) + wireString(error.getMessage())
                        + wireInt(error.code) + wireString(error.getMessage())
                        + wireStrings(Arrays.asList(function + " on " + objectKind + " " + pointer,
                                "psipenta exception " + error.code + ": " + error.getMessage()))
                        + deletedList();
            } catch (RuntimeException failure) {
                remember(String.valueOf(failure.getMessage()), ARGUMENT_IS_WRONG);
                return "5:" + wireString(String.valueOf(failure.getMessage())) + wireInt(-1) + deletedList();
            }
        }

        void remember(String message, int code) {
            lastMessage = message;
            lastCode = code;
        }

        String deletedList() {
            StringBuilder list = new StringBuilder(wireInt(deleted.size()));
            deleted.forEach(list::append);
            return list.toString();
        }

        Object target(String objectKind, String pointer) {
            if (objectKind.equals("APPLICATION")) {
                if (!pointer.equals(applicationPointer)) {
                    throw new Failure("Unknown application pointer " + pointer);
                }
                return this;
            }
            Object target = objects.get(pointer);
            boolean fits;
            switch (objectKind) {
            case "BO":
                fits = target instanceof Bo;
                break;
            case "WIN":
                fits = target instanceof Win;
                break;
            case "SELWIN":
                fits = target instanceof Win && ((Win) target).kind != 'P';
                break;
            default:
                fits = target instanceof Win && ((Win) target).kind == objectKind.charAt(0);
            }
            if (!fits) {
                throw new Failure("Unknown pointer " + pointer + " for " + objectKind);
            }
            return target;
        }

        Bo register(Bo bo) {
            objects.put(bo.pointer, bo);
            for (Win window : bo.windows()) {
                objects.put(window.pointer, window);
            }
            activeBo = bo;
            return bo;
        }

        void destroy(Bo bo) {
            for (Win window : bo.windows()) {
                deleted.add(window.pointer);
                objects.remove(window.pointer);
            }
            deleted.add(bo.pointer);
            objects.remove(bo.pointer);
        }

        Bo reference(Bo source, String name) {
            String[] reference = data.getProperty("bo." + source.type + ".reference." + name, "").split(":");
            if (reference.length != 2) {
                throw new BobError(NOT_FOUND_IN, name, "Reference " + name + " not found in " + source.type);
            }
            Bo bo = register(new Bo(reference[0]));
            bo.lookupSource = source;
            bo.lookupField = reference[1];
            return bo;
        }

        String text(String kind, String name, String language) {
            String prefix = kind + "." + name + ".";
            if (data.stringPropertyNames().stream().noneMatch(key -> key.startsWith(prefix))) {
                throw new BobError(NOT_FOUND_IN, name, "Text " + name + " not found");
            }
            String lang = (language == null || language.isEmpty()) ? data.getProperty("language") : language;
            String text = data.getProperty(prefix + lang);
            if (text == null) {
                throw new BobError(MISSING_LANGUAGE, lang, "Text " + name + " is missing in language " + lang);
            }
            return text;
        }

        static String cut(String text, int maximumLength) {
            return maximumLength > 0 && text.length() > maximumLength ? text.substring(0, maximumLength) : text;
        }

        String call(String function, Object target, Reader in) {
            if (user == null && !function.equals("APPLICATION_LOGIN") && !function.equals("APPLICATION_GET_SERVER_VERSION")) {
                throw new BobError(NO_USER_IS_LOGGED_IN, null, "No user is logged in");
            }
            Bo bo = target instanceof Bo ? (Bo) target : target instanceof Win ? ((Win) target).bo : null;
            Win window = target instanceof Win ? (Win) target : null;
            switch (function) {
            // *** application ***
            case "APPLICATION_LOGIN": {
                String name = in.readString(), password = in.readString();
                in.readString(); // language
                String singleSignOnUser = in.readString();
                Map<String, String> users = new HashMap<>();
                for (String entry : list("users")) {
                    String[] parts = entry.split(":", 2);
                    users.put(parts[0], parts.length > 1 ? parts[1] : "");
                }
                boolean known = name != null && users.containsKey(name);
                boolean passwordMatches = known && users.get(name).equals(password);
                boolean singleSignOn = known && "".equals(password) && name.equals(singleSignOnUser);
                if (!passwordMatches && !singleSignOn) {
                    throw new BobError(NO_AUTHORIZATION, name, "User " + name + " is not authorized");
                }
                user = name;
                return "";
            }
            case "APPLICATION_LOGOUT":
                in.readBoolean();
                for (Object object : new ArrayList<>(objects.values())) {
                    if (object instanceof Bo) {
                        destroy((Bo) object);
                    }
                }
                user = null;
                activeBo = null;
                return wireInt(0);
            case "APPLICATION_CREATE_BO": {
                String name = in.readString();
                if (name == null || data.getProperty("bo." + name + ".fields") == null) {
                    throw new BobError(NOT_FOUND_IN, name, "Supplied Parameters are incorrect or ambiguous");
                }
                return register(new Bo(name)).pointer;
            }
            case "APPLICATION_DESTROY_BO": {
                Object object = objects.get(in.take(32));
                boolean force = in.readBoolean();
                if (!(object instanceof Bo)) {
                    throw new Failure("Unknown BO pointer");
                }
                if (!force && ((Bo) object).detail.unsaved) {
                    throw new BobError(CONTENT_UNSAVED, ((Bo) object).type, "The detail of " + ((Bo) object).type + " has unsaved changes");
                }
                destroy((Bo) object);
                return wireInt(0);
            }
            case "APPLICATION_GET_MESSAGE_ID":
                return wireInt(lastCode);
            case "APPLICATION_GET_UNICODE_MESSAGE":
                return wireString(lastMessage);
            case "APPLICATION_PING":
                return "1";
            case "APPLICATION_GET_SERVER_VERSION":
                return wireInt(-1) + wireString(data.getProperty("version"));
            case "APPLICATION_GET_TEXT_TYPE": {
                String text = cut(text("texttype", in.readString(), in.readString()), in.readInt());
                return wireString(text) + wireInt(text.length());
            }
            case "APPLICATION_GET_TEXT_ENUM": {
                String entries = text("textenum", in.readString(), in.readString());
                int maximumLength = in.readInt();
                List<String> keys = new ArrayList<>(), names = new ArrayList<>();
                for (String entry : entries.split(",")) {
                    String[] parts = entry.split(":", 2);
                    keys.add(parts[0]);
                    names.add(cut(parts.length > 1 ? parts[1] : "", maximumLength));
                }
                return wireStrings(keys) + wireStrings(names) + wireInt(keys.size());
            }
            case "APPLICATION_VERIFY_PASSWORD": {
                String name = in.readString(), password = in.readString();
                boolean valid = list("users").contains(name + ":" + password);
                return wireInt(-1) + (valid ? "1" : "0");
            }
            case "APPLICATION_GET_ACTIVE_BO":
                return activeBo != null && objects.containsKey(activeBo.pointer) ? activeBo.pointer : NULL_POINTER;

            // *** BO ***
            case "BO_GET_FILTER":
                return bo.filter.pointer;
            case "BO_GET_OVERVIEW":
                return bo.overview.pointer;
            case "BO_GET_DETAIL":
                return bo.detail.pointer;
            case "BO_GET_PROCESS_WINDOW": {
                String name = in.readString();
                in.readBoolean();
                String steps = data.getProperty("bo." + bo.type + ".process." + name);
                if (steps == null) {
                    throw new BobError(NOT_FOUND_IN, name, "Process window " + name + " not found in " + bo.type);
                }
                if (bo.process != null) {
                    throw new BobError(OTHER_PROCESS_WINDOW_ACTIVE, name, "Another process window is active");
                }
                bo.process = new Win(bo, 'P');
                bo.process.steps = Arrays.asList(steps.split(","));
                bo.active = bo.process;
                objects.put(bo.process.pointer, bo.process);
                return bo.process.pointer;
            }
            case "BO_SET_ACTIVE_WIN": {
                Object object = objects.get(in.take(32));
                if (!(object instanceof Win) || ((Win) object).bo != bo) {
                    throw new Failure("Unknown window pointer");
                }
                bo.active = (Win) object;
                return wireInt(0);
            }
            case "BO_GET_ACTIVE_WIN":
                return bo.active.pointer;
            case "BO_SET_FIELD_CONTENT":
            case "BO_GET_FIELD_CONTENT":
            case "BO_GET_FIELD_CONTENTS":
                return call(function.replace("BO_", "WIN2_"), bo.active, in);
            case "BO_GET_ARRAY_SIZE":
                in.readInt();
                return wireInt(bo.overview.rows.size());
            case "BO_CREATE_REFERENCE_BO": {
                Bo reference = reference(bo, in.readString());
                reference.detail.show(bo.detail.values.get(reference.lookupField));
                return reference.pointer;
            }
            case "BO_FINISH_LOOKUP_REFERENCE": {
                if (bo.lookupSource == null) {
                    throw new BobError(NOT_CREATED_BY_LOOKUP_REFERENCE, bo.type, "The BO " + bo.type + " is no lookup");
                }
                if (!objects.containsKey(bo.lookupSource.pointer)) {
                    throw new BobError(SOURCE_BO_OF_REFERENCE_IS_GONE, bo.lookupSource.type, "The source BO of the lookup is gone");
                }
                if (bo.detail.readKey == null) {
                    throw new BobError(SOURCE_WINDOW_OF_REF_IS_GONE, bo.type, "No record in the detail of " + bo.type);
                }
                bo.lookupSource.detail.values.put(bo.lookupField, bo.detail.readKey);
                bo.lookupSource.detail.unsaved = true;
                bo.lookupSource = null;
                return "";
            }
            case "BO_GET_SHORT_NAME":
                return wireString(bo.type);

            // *** windows ***
            case "WIN_EXIT":
                if (in.readBoolean() && window.kind == 'P') {
                    objects.remove(window.pointer);
                    deleted.add(window.pointer);
                    bo.process = null;
                    bo.active = bo.detail;
                }
                return wireInt(0);
            case "WIN_CLEAR":
                window.clear();
                return "";
            case "WIN_GET_ACTIVE_FIELD":
                return wireString(window.activeField);
            case "WIN2_GET_FIELD_CONTENT":
                return wireString(window.formatted(in.readString(), in.readString(), in.readInt()));
            case "WIN2_GET_FIELD_CONTENTS":
                return wireStrings(window.contents(in.readStrings(), in.readString(), in.readInt(), in.readInt())) + wireString("");
            case "WIN2_SET_FIELD_CONTENT":
                window.set(in.readString(), in.readString());
                return "";
            case "SELWIN_EXECUTE":
                window.execute(in.readString());
                return wireInt(0);
            case "SELWIN_GOTO_PROCESS_WINDOW": {
                Object object = objects.get(in.take(32));
                if (!(object instanceof Win) || ((Win) object).kind != 'P' || ((Win) object).bo != bo) {
                    throw new Failure("Unknown process window pointer");
                }
                bo.active = (Win) object;
                return wireInt(0);
            }

            // *** filter ***
            case "FILTER_GOTO_OVERVIEW":
                in.readInt();
                bo.overview.clear();
                bo.overview.rows.addAll(bo.filtered());
                bo.active = bo.overview;
                return wireInt(0);
            case "FILTER_GOTO_DETAIL":
                in.readInt();
                in.readBoolean();
                bo.detail.collection = bo.filtered();
                bo.detail.show(bo.detail.collection.isEmpty() ? null : bo.detail.collection.get(0));
                bo.active = bo.detail;
                return wireInt(0);

            // *** overview ***
            case "OVERVIEW_GET_ARRAY_SIZE":
                return wireInt(window.selection(in.readInt()).size());
            case "OVERVIEW_SELECT": {
                int row = window.row(in.readInt());
                window.selection(in.readInt()).add(row);
                return wireInt(0);
            }
            case "OVERVIEW_DESELECT": {
                int row = window.row(in.readInt());
                window.selection(in.readInt()).remove(row);
                return wireInt(0);
            }
            case "OVERVIEW_SELECT_MULTIPLE": {
                List<Integer> rows = in.readInts();
                TreeSet<Integer> selection = window.selection(in.readInt());
                for (int row : rows) {
                    selection.add(window.row(row));
                }
                return "";
            }
            case "OVERVIEW_REMOVE_SELECTED":
                window.selection(in.readInt()).clear();
                return "";
            case "OVERVIEW_GOTO_DETAIL": {
                TreeSet<Integer> selection = window.selection(in.readInt());
                if (selection.isEmpty()) {
                    throw new BobError(NO_SELECTION_SET, null, "No row is selected in the overview of " + bo.type);
                }
                bo.detail.collection = new ArrayList<>();
                for (int row : selection) {
                    bo.detail.collection.add(window.rows.get(row - 1));
                }
                bo.detail.show(bo.detail.collection.get(0));
                bo.active = bo.detail;
                return wireInt(0);
            }
            case "OVERVIEW_CREATE_COLLECTIVE_REFERENCE_BO": {
                Bo reference = reference(bo, in.readString());
                for (int row : window.selectedRows()) {
                    Map<String, String> record = bo.records().get(window.rows.get(row - 1));
                    String key = record == null ? null : record.get(reference.lookupField);
                    if (key != null && reference.records().containsKey(key) && !reference.overview.rows.contains(key)) {
                        reference.overview.rows.add(key);
                    }
                }
                return reference.pointer;
            }

            // *** detail ***
            case "DETAIL_READ": {
                String key = window.values.get(bo.keyField());
                boolean found = key != null && bo.records().containsKey(key);
                window.show(found ? key : null);
                return wireInt(found ? 0 : 1);
            }
            case "DETAIL_SAVE": {
                String key = window.values.get(bo.keyField());
                if (key == null || key.isEmpty()) {
                    throw new Result(RESULT_BO_ERROR, NOT_PLAUSIBLE, "The key field " + bo.keyField() + " of " + bo.type + " is empty");
                }
                boolean isNew = !bo.records().containsKey(key);
                Map<String, String> record = new LinkedHashMap<>();
                for (String field : bo.fields) {
                    record.put(field, window.values.get(field));
                }
                bo.records().put(key, record);
                window.readKey = key;
                window.unsaved = false;
                String[] forced = data.getProperty("bo." + bo.type + ".forced", "").split(":");
                if (!isNew || forced.length != 2) {
                    return wireInt(0);
                }
                Bo position = register(new Bo(forced[0]));
                position.detail.values.put(forced[1], key);
                return wireInt(FORCED_REFERENCE_STARTED);
            }
            case "DETAIL_REMOVE":
                if (window.readKey == null) {
                    throw new Result(RESULT_BO_ERROR, READ_BEFORE_REMOVE, "Read a record of " + bo.type + " before removing it");
                }
                bo.records().remove(window.readKey);
                window.show(null);
                return wireInt(0);
            case "DETAIL_SKIP": {
                int skip = in.readInt();
                List<String> keys = new ArrayList<>(window.collection != null ? window.collection : bo.records().keySet());
                keys.retainAll(bo.records().keySet());
                if (keys.isEmpty()) {
                    return wireInt(0);
                }
                int current = keys.indexOf(window.readKey);
                int next = skip == SKIP_TO_FIRST ? 0 : skip == SKIP_TO_LAST ? keys.size() - 1 : current + skip;
                if (next < 0 || next >= keys.size()) {
                    throw new Result(END_OF_DATA, END_OF_DATA, "End of data in the detail of " + bo.type);
                }
                window.show(keys.get(next));
                return wireInt(0);
            }
            case "DETAIL_DETAIL_EXECUTE": {
                String operation = in.readString();
                if (bo.active != window) {
                    throw new Result(RESULT_BO_ERROR, BO_ERROR, "The detail of " + bo.type + " is not the active window");
                }
                window.execute(operation);
                return wireInt(0);
            }

            // *** process window ***
            case "PROCWIN_GET_METHOD_NAME":
                return wireString(window.step < window.steps.size() ? window.steps.get(window.step) : null);
            case "PROCWIN_SKIP":
                if (window.step >= window.steps.size()) {
                    throw new Result(END_OF_DATA, END_OF_DATA, "No more steps in the process window");
                }
                window.step++;
                return wireInt(0);
            case "PROCWIN_EXECUTE":
                if (window.step >= window.steps.size() || bo.detail.readKey == null || !bo.records().containsKey(bo.detail.readKey)) {
                    throw new Result(RESULT_BO_ERROR, BO_ERROR, "No step to execute on a record of " + bo.type);
                }
                bo.operate(window.steps.get(window.step), bo.detail.values);
                bo.operate(window.steps.get(window.step), bo.records().get(bo.detail.readKey));
                window.step++;
                return wireInt(0);
            default:
                throw new Failure("Function " + function + " is not served");
            }
        }
    }
}
