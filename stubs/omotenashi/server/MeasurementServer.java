/*
 * Stand-in for the measurement SDK's server, which is not in the tree: an HTTP server on 127.0.0.1
 * that keeps every request it receives and answers each path with what was set for its end (by
 * default 200 and "{}"). It can serve files, such as a push's large image, and it can stall so that
 * a client times out. The app reaches it through the meta-data that names the SDK's server URL.
 */
package omotenashi.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class MeasurementServer implements AutoCloseable {

    private static final long MAX_STALL_MSEC = 30000;

    /** One request as it was received. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Headers headers;
        public final String body;

        Request(String method, String path, String query, Headers headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        /** A parameter of the form body or, failing that, of the query. */
        public String param(String name) {
            String value = formValue(body, name);
            return value != null ? value : formValue(query, name);
        }

        private static String formValue(String form, String name) {
            if (form == null) {
                return null;
            }
            try {
                for (String pair : form.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    if (key.equals(name)) {
                        return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    }
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return null;
        }
    }

    /** The status, content type and body sent back. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Makes the reply to a request. */
    public interface Answer {
        Reply reply(Request request);
    }

    private final HttpServer mServer;
    private final List<Request> mReceived = new ArrayList<>();
    private final Map<String, Answer> mAnswers = new LinkedHashMap<>();
    private boolean mStalled;
    private boolean mClosed;

    /** Starts on a free port of 127.0.0.1. */
    public MeasurementServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "MeasurementServer");
            thread.setDaemon(true);
            return thread;
        }));
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** "http://127.0.0.1:PORT", the base the SDK's paths are added to. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Requests whose path ends with pathEnd get this answer; the latest set wins. */
    public synchronized void answer(String pathEnd, Answer answer) {
        mAnswers.remove(pathEnd);
        mAnswers.put(pathEnd, answer);
    }

    /** Serves the given bytes at every path ending with pathEnd. */
    public void serve(String pathEnd, String contentType, byte[] bytes) {
        answer(pathEnd, request -> new Reply(200, contentType, bytes));
    }

    /** While stalled, requests are kept but not answered (for at most 30 s). */
    public synchronized void stall(boolean stalled) {
        mStalled = stalled;
        notifyAll();
    }

    public synchronized List<Request> received() {
        return new ArrayList<>(mReceived);
    }

    /** The requests whose path ends with pathEnd, once there are count of them or the time is up. */
    public synchronized List<Request> await(String pathEnd, int count, long timeoutMsec)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMsec;
        List<Request> found = matching(pathEnd);
        while (found.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
            found = matching(pathEnd);
        }
        return found;
    }

    private List<Request> matching(String pathEnd) {
        List<Request> found = new ArrayList<>();
        for (Request request : mReceived) {
            if (request.path.endsWith(pathEnd)) {
                found.add(request);
            }
        }
        return found;
    }

    @Override
    public void close() {
        synchronized (this) {
            mClosed = true;
            notifyAll();
        }
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Headers headers = new Headers();
        headers.putAll(exchange.getRequestHeaders());
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), headers, read(exchange.getRequestBody()));
        Answer answer = null;
        synchronized (this) {
            mReceived.add(request);
            notifyAll();
            long end = System.currentTimeMillis() + MAX_STALL_MSEC;
            while (mStalled && !mClosed && System.currentTimeMillis() < end) {
                try {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            for (Map.Entry<String, Answer> entry : mAnswers.entrySet()) {
                if (request.path.endsWith(entry.getKey())) {
                    answer = entry.getValue();
                }
            }
        }
        Reply reply = answer != null ? answer.reply(request) : Reply.json("{}");
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply.body);
            }
        } catch (IOException e) {
            // the client gave up waiting (a timeout): nothing left to answer
        } finally {
            exchange.close();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
