// Stand-in for the app's shrunk HTTP client (OkHttp under short names): a request and its builder;
// hands on to OkHttp.
package e;

import okhttp3.Request;

public class a0 {
    final Request request;

    a0(Request request) {
        this.request = request;
    }

    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();

        /** url */
        public a_2 m(String url) {
            builder.url(url);
            return this;
        }

        /** get */
        public a_2 b() {
            builder.get();
            return this;
        }

        /** build */
        public a0 a() {
            return new a0(builder.build());
        }
    }
}
