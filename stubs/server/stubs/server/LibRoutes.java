// Replacement server (tests and the start command): the image host that only serves pictures to
// requests whose Referer is its own site, as the comic image hosts do.
package stubs.server;

class LibRoutes {
    static void register(ApiServer server, Store store) {
        // Hotlink protection: 403 unless the Referer starts with this host's origin.
        server.route("GET", "mwai/page.jpg", req -> {
            String referer = req.exchange.getRequestHeaders().getFirst("Referer");
            if (referer == null || !referer.startsWith(req.origin())) {
                return new ApiServer.Reply(403, "text/plain", "forbidden");
            }
            return new ApiServer.Reply(200, "image/jpeg", "page for " + referer);
        });
    }
}
