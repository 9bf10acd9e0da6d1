/*
 * Stand-in for the app's own chat server, which cannot be had: the SOAP web service on 8080, the
 * delivery-report port, the Parse REST calls (installations and pushes) under /parse/, and SMTPS
 * on 465 through GreenMail with the mail account the service hands out. Messages are kept in an
 * H2 table. Started once per JVM by start(), or on its own by main().
 */
package soltaren.amharic.stub;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public class ChatServerStandIn {

    public static final String SERVICE_PATH = "/AmharicMessageChatWebService/services/ChatServerService";
    public static final String NAMESPACE = "http://webservice.message.amharic.soltaren";
    public static final int HTTP_PORT = 8080;
    public static final int REPORT_PORT = 3636;
    public static final int SMTPS_PORT = 465;

    /** The mail account that getVerificationEmailAndPassword hands out. */
    public static final String MAIL_ACCOUNT = "verification@amharicmessage.test";
    public static final String MAIL_PASSWORD = Long.toHexString(new SecureRandom().nextLong());

    /** Each push delivered: the installation's userId and the push's data. */
    public static final List<String[]> pushes = new CopyOnWriteArrayList<String[]>();
    public static final Map<String, JSONObject> installations = new ConcurrentHashMap<String, JSONObject>();
    public static GreenMail greenMail;

    private static Connection db;

    public static synchronized void start() throws Exception {
        if (db != null) {
            return;
        }
        db = DriverManager.getConnection(
                "jdbc:h2:mem:chatserver;MODE=MySQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1");
        db.createStatement().execute("create table if not exists message (id bigint auto_increment primary key, msg_from varchar,"
                + " msg_to varchar, msg varchar, client_id int, fetched boolean default false)");

        HttpServer http = HttpServer.create(new InetSocketAddress(HTTP_PORT), 0);
        http.createContext(SERVICE_PATH, ChatServerStandIn::soap);
        http.createContext("/parse/", ChatServerStandIn::parse);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        ServerSocket reports = new ServerSocket(REPORT_PORT);
        daemon(() -> {
            while (true) {
                try {
                    Socket client = reports.accept();
                    daemon(() -> report(client));
                } catch (IOException e) {
                    return;
                }
            }
        });

        greenMail = new GreenMail(new ServerSetup(SMTPS_PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
        greenMail.setUser(MAIL_ACCOUNT, MAIL_ACCOUNT, MAIL_PASSWORD);
        greenMail.start();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Chat server stand-in: SOAP and Parse on " + HTTP_PORT + ", delivery reports on "
                + REPORT_PORT + ", SMTPS on " + SMTPS_PORT + " as " + MAIL_ACCOUNT);
        Thread.currentThread().join();
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    // ---- SOAP service

    private static void soap(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS("*", "Body").item(0);
            Element operation = firstElement(body);
            Element parameter = firstElement(operation);
            String argument = parameter == null ? "" : parameter.getTextContent();
            String name = operation.getLocalName();
            String value;
            switch (name) {
                case "sendMessage":
                    value = sendMessage(argument);
                    break;
                case "recieveMessage":
                    value = recieveMessage(tag(argument, "mypendingmsg"));
                    break;
                case "syncContacts":
                    value = syncContacts(argument);
                    break;
                case "getVerificationEmailAndPassword":
                    value = MAIL_ACCOUNT + ":" + MAIL_PASSWORD;
                    break;
                default:
                    throw new IllegalArgumentException("No operation " + name);
            }
            reply = "<ns:" + name + "Response xmlns:ns=\"" + NAMESPACE + "\"><ns:return>" + escape(value)
                    + "</ns:return></ns:" + name + "Response>";
        } catch (Exception e) {
            status = 500;
            reply = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + escape(String.valueOf(e))
                    + "</faultstring></soapenv:Fault>";
        }
        respond(exchange, status, "text/xml; charset=utf-8",
                "<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv="
                        + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + reply
                        + "</soapenv:Body></soapenv:Envelope>");
    }

    private static synchronized String sendMessage(String arguments) throws SQLException {
        PreparedStatement insert = db.prepareStatement(
                "insert into message (msg_from, msg_to, msg, client_id) values (?, ?, ?, ?)");
        insert.setString(1, tag(arguments, "from"));
        insert.setString(2, tag(arguments, "to"));
        insert.setString(3, tag(arguments, "msg"));
        insert.setInt(4, Integer.parseInt(tag(arguments, "id")));
        insert.executeUpdate();
        return "sent:" + tag(arguments, "id");
    }

    /** Hands out what waits for the device; a fetched message counts as delivered. */
    private static synchronized String recieveMessage(String device) throws SQLException {
        PreparedStatement select = db.prepareStatement(
                "select id, msg_from, msg from message where msg_to = ? and not fetched order by id");
        select.setString(1, device);
        ResultSet rows = select.executeQuery();
        StringBuilder messages = new StringBuilder();
        List<Long> ids = new ArrayList<Long>();
        while (rows.next()) {
            ids.add(rows.getLong(1));
            messages.append("<msg>").append(rows.getString(2)).append(':').append(rows.getString(3))
                    .append(':').append(rows.getLong(1)).append("</msg>");
        }
        PreparedStatement fetched = db.prepareStatement("update message set fetched = true where id = ?");
        for (Long id : ids) {
            fetched.setLong(1, id);
            fetched.executeUpdate();
        }
        String reply = "<yourpendingmsg><clientmobile>" + device + "</clientmobile>";
        if (messages.length() > 0) {
            reply += "<messages>" + messages + "</messages>";
        }
        return reply + "</yourpendingmsg>";
    }

    /** Runs the app's query as it comes, as the real service does. */
    private static synchronized String syncContacts(String query) throws SQLException {
        ResultSet rows = db.createStatement().executeQuery(query);
        StringBuilder users = new StringBuilder();
        while (rows.next()) {
            users.append(users.length() > 0 ? ":" : "").append(rows.getString(1));
        }
        return users.toString();
    }

    // ---- delivery reports: <isreached>D:N1:N2</isreached> in, <ids>N1</ids> out

    private static void report(Socket client) {
        try (Socket socket = client) {
            socket.setSoTimeout(60000);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            if (line == null) {
                return;
            }
            String[] data = tag(line, "isreached").split(":");
            StringBuilder reached = new StringBuilder();
            synchronized (ChatServerStandIn.class) {
                PreparedStatement select = db.prepareStatement(
                        "select count(*) from message where msg_from = ? and client_id = ? and fetched");
                for (int i = 1; i < data.length; i++) {
                    select.setString(1, data[0]);
                    select.setInt(2, Integer.parseInt(data[i].trim()));
                    ResultSet count = select.executeQuery();
                    if (count.next() && count.getInt(1) > 0) {
                        reached.append(reached.length() > 0 ? ":" : "").append(data[i].trim());
                    }
                }
            }
            PrintStream out = new PrintStream(socket.getOutputStream(), true, "UTF-8");
            out.println("<ids>" + reached + "</ids>");
        } catch (Exception e) {
            // a silent client or a closed socket ends this connection only
        }
    }

    // ---- Parse REST: installations and pushes

    private static void parse(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/parse/".length());
        String method = exchange.getRequestMethod();
        JSONObject body;
        try {
            body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            body = new JSONObject();
        }
        try {
            JSONObject reply = new JSONObject();
            int status = 200;
            if (path.equals("classes/_Installation") && method.equals("POST")) {
                // The id is the first ten characters of a random UUID, so it contains a hyphen.
                // Parse assigns ids made only of letters and digits.
                String objectId = UUID.randomUUID().toString().substring(0, 10);
                body.put("objectId", objectId);
                // Every POST stores a new installation, even when one with the same installationId
                // is already stored; Parse updates the existing installation in that case.
                installations.put(objectId, body);
                // createdAt is a fixed timestamp, and updatedAt below is fixed too, where Parse
                // stamps the real time of the write.
                reply.put("objectId", objectId).put("createdAt", "2026-01-01T00:00:00.000Z");
                status = 201;
            } else if (path.startsWith("classes/_Installation/") && method.equals("PUT")) {
                JSONObject installation = installations.get(path.substring("classes/_Installation/".length()));
                if (installation == null) {
                    respond(exchange, 404, "application/json", "{\"code\":101,\"error\":\"object not found\"}");
                    return;
                }
                for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    installation.put(key, body.get(key));
                }
                reply.put("updatedAt", "2026-01-01T00:00:00.000Z");
            } else if (path.equals("push") && method.equals("POST")) {
                JSONObject where = body.optJSONObject("where");
                for (JSONObject installation : installations.values()) {
                    if (matches(installation, where)) {
                        // The push is only recorded in pushes and never reaches a device, where
                        // Parse would deliver it.
                        pushes.add(new String[]{installation.optString("userId"),
                                String.valueOf(body.optJSONObject("data"))});
                    }
                }
                reply.put("result", true);
            } else {
                respond(exchange, 404, "application/json", "{\"code\":100,\"error\":\"unknown call\"}");
                return;
            }
            respond(exchange, status, "application/json", reply.toString());
        } catch (Exception e) {
            respond(exchange, 500, "application/json", "{\"code\":1,\"error\":\"internal\"}");
        }
    }

    private static boolean matches(JSONObject installation, JSONObject where) {
        if (where == null) {
            return true;
        }
        for (Iterator<String> keys = where.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Each key is compared by plain text equality. A Parse query operator such as {"$in":
            // [...]} therefore matches only an installation that holds that very object as its
            // value, where Parse would evaluate it.
            if (!String.valueOf(where.opt(key)).equals(String.valueOf(installation.opt(key)))) {
                return false;
            }
        }
        return true;
    }

    // ---- helpers

    private static void respond(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String tag(String text, String name) {
        int start = text.indexOf("<" + name + ">");
        int end = text.indexOf("</" + name + ">", start);
        if (start < 0 || end < 0) {
            throw new IllegalArgumentException("No <" + name + "> in " + text);
        }
        return text.substring(start + name.length() + 2, end);
    }

    private static Element firstElement(Node parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
