// Stand-in for the app's shrunk HTTP client (OkHttp under short names): a response; hands on to
// OkHttp.
package e;

import java.io.Closeable;

import okhttp3.Response;

public class c0 implements Closeable {
    private final Response response;

    c0(Response response) {
        this.response = response;
    }

    /** isSuccessful */
    public boolean N() {
        return response.isSuccessful();
    }

    /** code */
    public int H() {
        return response.code();
    }

    /** body */
    public d0 b() {
        return new d0(response.body());
    }

    @Override
    public void close() {
        response.close();
    }
}
