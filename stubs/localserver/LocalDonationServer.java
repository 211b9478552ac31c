// Stand-in for the donation module's outside services, on one loopback port:
// - the charity's own server, a small working replacement: donors, transactions and recurring
//   profiles kept in memory, with real ids;
// - plain billing stand-ins for the Meezan card gateway (register.do, recurrence/delete.do) and
//   Stripe's REST calls (customers, ephemeral_keys, payment_intents): they give order ids, a form
//   URL, recurrence ids, customer ids, keys and client secrets, and leave every payment unpaid.
// start() sets the JVM system property donation.server, which points ApiRequest here.
package localserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalDonationServer implements AutoCloseable {
    public static final String PROPERTY = "donation.server";
    /** The card and Stripe bank ids, as the app's PaymentType gives them. */
    public static final int CARD = 1;
    public static final int STRIPE = 2;
    /** The masked test card that the gateway stand-in holds for every card recurrence. */
    public static final String GATEWAY_CARD = "4111 **** **** 1111";
    /** The last digits of the test card that the Stripe stand-in holds for every customer. */
    public static final String STRIPE_CARD = "4242";

    /** A donor as the charity's server keeps it; the field names are the JSON the app reads. */
    public static final class Donor {
        public int id;
        public String name, email, contact, showCard, recurrenceId, type, recurrenceEndDate, frequency;
        public int bankId;
    }

    public final List<Donor> donors = new ArrayList<>();
    public final List<Map<String, String>> transactions = new ArrayList<>();
    public final List<String> finalized = new ArrayList<>();
    /** The gateway's orders by order id, and its running recurrences. */
    public final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    public final List<String> recurrences = new ArrayList<>();
    /** Stripe: customers by id (their email), and the payment intents created. */
    public final Map<String, String> customers = new LinkedHashMap<>();
    public final List<Map<String, String>> paymentIntents = new ArrayList<>();

    private final Gson gson = new Gson();
    private HttpServer server;
    private int nextId = 1;

    public synchronized LocalDonationServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty(PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        return this;
    }

    @Override
    public void close() {
        System.clearProperty(PROPERTY);
        server.stop(0);
    }

    /**
     * No Authorization header is read, while Stripe's API refuses a request without a secret key
     * with status 401.
     */
    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        form.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Object answer;
        int code = 200;
        synchronized (this) {
            answer = route(exchange.getRequestURI().getPath(), form);
        }
        if (answer == null) {
            code = 404;
            answer = Map.of("error", "no such route");
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private Object route(String path, Map<String, String> f) {
        switch (path) {
            case "/v1/customers": {
                // Ids here are sequential numbers shared by every kind of record, while Stripe's
                // ids end in random characters.
                String id = "cus_" + nextId++;
                customers.put(id, f.get("email"));
                return Map.of("id", id);
            }
            case "/v1/ephemeral_keys":
                // An unknown customer's error goes out with status 200 here, while Stripe sends
                // such errors with an error status.
                return customers.containsKey(f.get("customer")) ? Map.of("secret", "ek_" + nextId++)
                        : Map.of("error", Map.of("message", "No such customer"));
            // Only a known customer is required here, and amount and currency are not checked;
            // Stripe requires amount and currency and lets the customer be left out.
            case "/v1/payment_intents": {
                if (!customers.containsKey(f.get("customer"))) {
                    return Map.of("error", Map.of("message", "No such customer"));
                }
                String id = "pi_" + nextId++;
                Map<String, String> intent = new HashMap<>(f);
                intent.put("id", id);
                intent.put("status", "requires_payment_method");
                paymentIntents.add(intent);
                return Map.of("id", id, "client_secret", id + "_secret_" + nextId++, "status", "requires_payment_method");
            }
            case "/payment/rest/register.do":
                return registerOrder(f);
            case "/payment/rest/recurrence/delete.do":
                return recurrences.remove(f.get("recurrenceId")) ? gateway(0, null, null, null)
                        : gateway(2, null, null, null);
            case "/api/donor/default":
                return reconciliation(200, newDonor("Guest donor", null, null));
            case "/api/donor/recurring":
                return recurringDonor(f);
            case "/api/donor/login": {
                Donor donor = find(f.get("email"), f.get("contact"));
                return reconciliation(donor == null ? 404 : 200, donor);
            }
            case "/api/transaction":
                return transaction(f);
            case "/api/recurring/cancel":
            case "/api/stripe/subscription/cancel": {
                Donor donor = byId(f.get("donor_id"));
                if (donor == null || donor.type == null) {
                    return reconciliation(404, null);
                }
                donor.type = "MANUAL";
                return reconciliation(200, donor);
            }
            case "/api/stripe/subscription":
                return stripeSubscription(f);
            case "/api/finalize":
                finalized.add(f.get("order_id"));
                return reconciliation(200, null);
            default:
                return null;
        }
    }

    private Map<String, Object> registerOrder(Map<String, String> f) {
        if (f.getOrDefault("orderNumber", "").isEmpty() || f.getOrDefault("amount", "0").equals("0")) {
            return gateway(1, null, null, null);
        }
        String orderId = "mz-" + nextId++;
        orders.put(orderId, f);
        String recurrenceId = null;
        if (Boolean.parseBoolean(f.get("recurring"))) {
            recurrenceId = "rc-" + nextId++;
            recurrences.add(recurrenceId);
        }
        return gateway(0, orderId, "https://acquiring.meezan.example/payment/merchants/pay.html?mdOrder=" + orderId, recurrenceId);
    }

    private static Map<String, Object> gateway(int errorCode, String orderId, String formUrl, String recurrenceId) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("errorCode", errorCode);
        answer.put("orderId", orderId);
        answer.put("formUrl", formUrl);
        answer.put("recurrenceId", recurrenceId);
        return answer;
    }

    private Object recurringDonor(Map<String, String> f) {
        Donor existing = find(f.get("email"), f.get("contact"));
        if (existing != null && existing.type != null && !existing.type.equals("MANUAL")) {
            return reconciliation(1, existing);
        }
        Donor donor = newDonor(f.get("name"), f.get("email"), f.get("contact"));
        donor.recurrenceId = f.get("recurrence_id");
        donor.frequency = f.get("frequency");
        donor.recurrenceEndDate = f.get("end_date");
        donor.bankId = donor.recurrenceId == null ? STRIPE : CARD;
        if (donor.bankId == CARD) {
            // a card recurrence is registered at the gateway, which holds its card
            donor.type = f.get("type");
            donor.showCard = recurrences.contains(donor.recurrenceId) ? GATEWAY_CARD : null;
        }
        return reconciliation(200, donor);
    }

    private Object stripeSubscription(Map<String, String> f) {
        Donor donor = find(f.get("email"), f.get("contact"));
        if (donor == null || !customers.containsKey(f.get("customer_id"))) {
            return reconciliation(404, null);
        }
        donor.bankId = STRIPE;
        donor.recurrenceId = "sub_" + nextId++;
        donor.showCard = STRIPE_CARD;
        donor.type = "AUTO";
        donor.frequency = f.get("frequency");
        donor.recurrenceEndDate = f.get("end_date");
        return reconciliation(200, donor);
    }

    private Object transaction(Map<String, String> f) {
        if (byId(f.get("poster_id")) == null) {
            return reconciliation(404, null);
        }
        Map<String, String> record = new HashMap<>(f);
        record.put("id", String.valueOf(nextId++));
        transactions.add(record);
        return Map.of("status", 200, "message", "transaction " + record.get("id"));
    }

    /** A recurring donor made as the app's flows make one: by card at the gateway, or by Stripe. */
    public synchronized Donor recurringDonor(String email, String contact, int bankId, String endDate) {
        Map<String, String> f = new HashMap<>();
        f.put("name", "Donor");
        f.put("email", email);
        f.put("contact", contact);
        f.put("type", "AUTO");
        f.put("end_date", endDate);
        if (bankId == CARD) {
            f.put("orderNumber", "seed");
            f.put("amount", "100");
            f.put("recurring", "true");
            f.put("recurrence_id", (String) registerOrder(f).get("recurrenceId"));
            recurringDonor(f);
        } else {
            recurringDonor(f);
            String customer = "cus_" + nextId++;
            customers.put(customer, email);
            f.put("customer_id", customer);
            stripeSubscription(f);
        }
        return find(email, contact);
    }

    private Donor newDonor(String name, String email, String contact) {
        Donor donor = new Donor();
        donor.id = nextId++;
        donor.name = name;
        donor.email = email;
        donor.contact = contact;
        donors.add(donor);
        return donor;
    }

    private Donor find(String email, String contact) {
        for (Donor donor : donors) {
            if (email != null && email.equals(donor.email) && contact != null && contact.equals(donor.contact)) {
                return donor;
            }
        }
        return null;
    }

    private Donor byId(String id) {
        for (Donor donor : donors) {
            if (String.valueOf(donor.id).equals(id)) {
                return donor;
            }
        }
        return null;
    }

    private static Map<String, Object> reconciliation(int status, Donor donor) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("status", status);
        answer.put("message", status == 200 ? "ok" : status == 1 ? "donor exists" : "not found");
        answer.put("data", donor);
        return answer;
    }
}
