// Replacement server (tests and the start command): the image host that only serves pictures to
// requests whose Referer is its own site, as the comic image hosts do; the pictures that the seed
// data names (/img/*.png, /img/*.jpg), drawn from their names, and its clips (/video/*.mp4); the
// pages of the script-rendered search site (/web/...), which the app reads through a hidden WebView.
package stubs.server;

import com.google.gson.JsonElement;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.TreeSet;

import javax.imageio.ImageIO;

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

        // Every "/img/<name>.png" or ".jpg" of the seed data is a picture of that kind, every
        // "/video/<name>.mp4" the stand-in clip that media/video answers.
        TreeSet<String> pictures = new TreeSet<>();
        collectPictures(store.data, pictures);
        for (String path : pictures) {
            server.route("GET", path.substring(1), req -> path.endsWith(".mp4") ? MediaRoutes.video(path)
                    : new ApiServer.Reply(200, path.endsWith(".png") ? "image/png" : "image/jpeg", cover(path)));
        }

        // The script-rendered copy of the "hl-" search site (search source "web"): the same
        // result list, page by page.
        server.route("GET", "web/afun/search", req -> server.handler("GET", "afun/search").handle(req));
    }

    private static void collectPictures(JsonElement e, TreeSet<String> into) {
        if (e.isJsonObject()) {
            e.getAsJsonObject().entrySet().forEach(entry -> collectPictures(entry.getValue(), into));
        } else if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(item -> collectPictures(item, into));
        } else if (e.isJsonPrimitive() && e.getAsString().matches("/img/[\\w-]+\\.(png|jpg)|/video/[\\w-]+\\.mp4")) {
            into.add(e.getAsString());
        }
    }

    /**
     * A 300x420 cover whose colours follow the name: a plain field with a lighter band across, in
     * the format its name ends in, sent as ISO-8859-1 text (see ApiServer.send).
     */
    private static String cover(String name) throws Exception {
        BufferedImage image = new BufferedImage(300, 420, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        Color color = new Color(name.hashCode() & 0xffffff);
        g.setColor(color);
        g.fillRect(0, 0, 300, 420);
        g.setColor(color.brighter());
        g.fillRect(0, 150, 300, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", out);
        return out.toString(StandardCharsets.ISO_8859_1);
    }
}
