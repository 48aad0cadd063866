/*
 * Finds where a link redirects by sending a GET with automatic redirects turned off and reading
 * the Location header of a redirect reply.
 */
package info.zalbebex.pro.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RedirectFollower {

    /**
     * 使用 HttpURLConnection 检测链接的跳转地址
     *
     * @param url 链接的初始 URL
     * @return 跳转后的 URL 字符串
     */

    public static String followRedirects(String url) throws IOException {
        // With a depth of 1 the loop runs at most once, so only the first hop is resolved. For
        // example, a 301 from A to B returns B without requesting B.
        int maxDepth = 1;  // 最大重定向次数
        int count = 0;
        String finalUrl = url;

        HttpURLConnection finalConn = null;

        while (count < maxDepth) {
            URL obj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            // Redirects are handled by hand so that the Location value can be returned instead of
            // being followed silently.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0"); // 伪装成普通浏览器

            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_MOVED_PERM ||
                    status == HttpURLConnection.HTTP_MOVED_TEMP ||
                    status == HttpURLConnection.HTTP_SEE_OTHER ||
                    status == 307 || status == 308) {

                // A redirect status without a Location header is raised as an error rather than
                // returning the original URL.
                String newUrl = conn.getHeaderField("Location");
                if (newUrl == null) {
                    throw new IOException("重定向响应中缺少 Location 头");
                }

                // 处理相对路径跳转
                if (newUrl.startsWith("/")) {
                    URL baseUrl = new URL(url);
                    String port = baseUrl.getPort() != -1 ? ":" + baseUrl.getPort() : "";
                    newUrl = baseUrl.getProtocol() + "://" + baseUrl.getHost() + port + newUrl;
                }

                url = newUrl;
                finalUrl = url;
                count++;
            } else {
                // A status that is not a redirect returns the URL just requested, which is the
                // input itself when the first reply is not a redirect.
                finalUrl = url;
                finalConn = conn;
                break;
            }
            conn.disconnect();
            if (EmptyUtil.isNotEmpty(finalUrl))
                break;
        }

        if (finalConn != null)
            finalConn.disconnect();

        return finalUrl;
    }
}
