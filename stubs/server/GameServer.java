package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the game's server at pack_cnf.json's URL_Plat: check_order.php says an order is
 * paid (code 1) only when a test's own call marked it paid, else code 0; report.php keeps the
 * fields posted to it.
 */
public class GameServer extends LocalServer {
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    public final List<String> checkedOrders = new CopyOnWriteArrayList<>();
    private final Set<String> paidOrders = new CopyOnWriteArraySet<>();

    public void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    @Override
    protected String handle(HttpExchange exchange, String path, byte[] body) throws Exception {
        Map<String, String> fields = parseForm(new String(body, "UTF-8"));
        if (path.endsWith("/check_order.php")) {
            String order = fields.get("paynum");
            checkedOrders.add(order);
            return paidOrders.contains(order) ? "{\"code\":1,\"msg\":\"paid\"}" : "{\"code\":0,\"msg\":\"unpaid\"}";
        }
        if (path.endsWith("/report.php")) {
            reports.add(fields);
            return "{\"code\":0,\"msg\":\"ok\"}";
        }
        return "{\"code\":-1,\"msg\":\"unknown\"}";
    }
}
