/*
 * The place lookup and the map tiles the app's maps use, both stand-ins for outside services.
 *   GET /api/place-map?name=&lang= (any app host): the name, in any of its three languages and
 *     without regard to case or accents, looked up in the gazetteer stubs/server/places.tsv;
 *     answers {place: {lat, lon, label, country}} in the asked language (English for another), or
 *     {} for an unknown place. The file is read from the working directory, the repository's root,
 *     as Maven and the README's command run the stand-in.
 *   GET https://tile.openstreetmap.org/{z}/{x}/{y}.png: the tile renderer's stand-in, a 256x256
 *     PNG of one colour with a thin border, so tiles show apart; cacheable for a day.
 */
package standin.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

final class Places {
    private final List<String[]> places;
    private byte[] tile;

    Places() throws IOException {
        places = Files.readAllLines(Path.of("stubs/server/places.tsv"), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.startsWith("#") && !line.isBlank()).map(line -> line.split("\t")).toList();
    }

    static boolean servesTile(Call call) {
        return call.host.equals("tile.openstreetmap.org") && call.path.matches("/[0-9]{1,2}/[0-9]{1,6}/[0-9]{1,6}\\.png");
    }

    void placeMap(Call call) throws IOException {
        String name = normalize(call.param("name"));
        int column = switch (call.param("lang")) {
            case "ar" -> 1;
            case "fr" -> 2;
            default -> 0;
        };
        for (String[] place : places) {
            for (int i = 2; i < 5; i++) {
                if (normalize(place[i]).equals(name)) {
                    call.reply(200, Json.of("place", Json.of("lat", Double.parseDouble(place[0]), "lon", Double.parseDouble(place[1]),
                            "label", place[2 + column], "country", place[5 + column])));
                    return;
                }
            }
        }
        call.reply(200, Json.of());
    }

    synchronized void tile(Call call) throws IOException {
        if (tile == null) {
            BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0xDCE8D4));
            g.fillRect(0, 0, 256, 256);
            g.setColor(new Color(0x8FA38A));
            g.drawRect(0, 0, 255, 255);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            tile = png.toByteArray();
        }
        call.header("Cache-Control", "max-age=86400");
        call.send(200, "image/png", tile);
    }

    private static String normalize(String name) {
        return Normalizer.normalize(name, Normalizer.Form.NFKD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }
}
