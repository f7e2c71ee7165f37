package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the passport sign-in server: it keeps the query of each GET, or the form of each
 * POST, and answers with its method, path and the parameters it received.
 */
public class PassportServer extends LocalServer {
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    @Override
    protected String handle(HttpExchange exchange, String path, byte[] body) throws Exception {
        String method = exchange.getRequestMethod();
        Map<String, String> query = parseForm("POST".equals(method) ? new String(body, "UTF-8")
                : exchange.getRequestURI().getRawQuery());
        requests.add(query);
        return new JSONObject().put("code", "A00000").put("method", method).put("path", path)
                .put("data", new JSONObject(query)).toString();
    }
}
