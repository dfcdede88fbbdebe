// Stand-in for the app's shrunk HTTP client (OkHttp under short names): the client; hands on to
// OkHttp.
package e;

import okhttp3.OkHttpClient;

public class y {
    private final OkHttpClient client = new OkHttpClient();

    /** newCall */
    public e v(a0 request) {
        return new e(client.newCall(request.request));
    }
}
