/*
 * The site's static legal pages, /terms.html, /privacy.html and /child-safety.html: plain HTML
 * that anyone may read (no session needed), as the app's settings fetch them for its legal dialog.
 */
package standin.server;

import java.io.IOException;
import java.util.Map;

final class LegalPages {
    private static final Map<String, String[]> PAGES = Map.of(
            "/terms.html", new String[]{"Terms of use",
                    "By using WeTalk you agree to treat other members with respect and to post only what you have the right to share.",
                    "Accounts that break these terms may be suspended."},
            "/privacy.html", new String[]{"Privacy policy",
                    "WeTalk keeps your profile, posts, comments and messages to run the service. Messages are stored by the service and are not end-to-end encrypted.",
                    "You can ask for your account to be deleted at any time."},
            "/child-safety.html", new String[]{"Child safety",
                    "WeTalk is for people aged 13 or older and does not allow any content that endangers children.",
                    "Report such content from its options menu; reports are reviewed by the moderators."});

    private LegalPages() {
    }

    static boolean serves(String path) {
        return PAGES.containsKey(path);
    }

    static void page(Call call) throws IOException {
        if (!call.method.equals("GET")) {
            call.fail(405, "Method not allowed");
            return;
        }
        String[] page = PAGES.get(call.path);
        StringBuilder html = new StringBuilder("<!doctype html><html><head><meta charset=\"utf-8\"><title>")
                .append(page[0]).append("</title><style>body{font-family:sans-serif}</style></head><body><h1>")
                .append(page[0]).append("</h1>");
        for (int i = 1; i < page.length; i++) {
            html.append("<p>").append(page[i]).append("</p>");
        }
        call.html(200, html.append("</body></html>").toString());
    }
}
