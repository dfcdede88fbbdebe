// Stand-in for the app's shrunk HTTP client (OkHttp under short names): a response body; hands on
// to OkHttp.
package e;

import java.io.IOException;

import okhttp3.ResponseBody;

public class d0 {
    private final ResponseBody body;

    d0(ResponseBody body) {
        this.body = body;
    }

    /** string */
    public String H() throws IOException {
        return body.string();
    }
}
