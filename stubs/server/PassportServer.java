package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the passport sign-in server: it keeps the query of each GET and answers with the
 * parameters it received.
 */
public class PassportServer extends LocalServer {
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    @Override
    protected String handle(HttpExchange exchange, String path, byte[] body) throws Exception {
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        requests.add(query);
        return new JSONObject().put("code", "A00000").put("path", path).put("data", new JSONObject(query)).toString();
    }
}
