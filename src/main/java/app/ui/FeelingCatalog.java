package app.ui;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public abstract class FeelingCatalog {
	/**
	 * Détecte une ligne d'humeur en fin de corps.
	 */
	final public static Pattern FEELING_PATTERN = Pattern.compile(
			"(?:^|\\n)(?:أشعر بـ|Je me sens|I feel|Feeling)\\s+([^\\n]+)\\s*$",
			Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	/**
	 * Humeurs connues : emoji et libellés arabe, français et anglais.
	 */
	final public static LinkedHashMap feelings = new LinkedHashMap();
	/**
	 * Variantes textuelles vers la clé d'humeur.
	 */
	final public static LinkedHashMap feelingAliases = new LinkedHashMap();

	/**
	 * Retire la ligne finale « Je me sens/أشعر بـ/I feel/Feeling … » du corps
	 * lorsqu'elle correspond à l'humeur du post.
	 *
	 * 1. chercher la ligne d'humeur en fin de corps
	 * 2. vérifier que l'humeur est connue et cohérente avec meta.feeling
	 * 3. retourner le texte qui précède, sans blancs finaux
	 */
	public static String stripFeelingLine(JSONObject post) {
		// 1
		var body = post == null ? "" : post.optString("body", "");
		// getMeta accepts a null post, so feeling is "" when there is no post or no meta feeling;
		// in that case any known alias is accepted below.
		var feeling = getMeta(post).optString("feeling", "");
		var matcher = FEELING_PATTERN.matcher(body);
		// Without MULTILINE, $ only matches at the end of the body, so only the final line can
		// match. The greedy group captures trailing spaces: for "Feeling happy  " it yields "happy
		// " before trim.
		if (matcher.find()) {
			// 2
			var raw = matcher.group(1).trim().toLowerCase(Locale.ROOT);
			// Text with no alias gives "", and the body is then returned unchanged.
			var key = (String) feelingAliases.getOrDefault(raw, "");
			// Example: for the body "Great day\nI feel happy" with meta feeling "سعيد", the line
			// is stripped because "happy" maps to that key. With meta feeling "حزين" the keys
			// differ and the body is kept.
			if (!key.isEmpty() && (feeling.isEmpty() || key.equals(normalizeFeeling(feeling)))) {
				// 3
				var out = body.substring(0, matcher.start());
				// Trailing whitespace is trimmed by code point, so a surrogate pair is never
				// split. isSpaceChar also catches no-break spaces, which isWhitespace rejects.
				int end = out.length();while (end > 0) {
					var cp = out.codePointBefore(end);
					if (!Character.isWhitespace(cp) && !Character.isSpaceChar(cp))
						break;
					end -= Character.charCount(cp);
				}
				return out.substring(0, end);
			}
		}
		return body;
	}

	/**
	 * Enregistre une humeur : emoji, libellés arabe, français et anglais.
	 */
	public static void addFeeling(String key, String emojiStr, String arabicStr, String frStr,
			String enStr) {
		// A repeated key replaces the earlier entry but keeps its original position in the
		// LinkedHashMap's iteration order.
		feelings.put(key, new String[] { emojiStr, arabicStr, frStr, enStr });
	}

	/**
	 * Associe chaque variante textuelle à la clé d'humeur.
	 */
	public static void addAlias(String key, String... text) {
		for (var t : text) {
			// Each variant maps to one key, and a variant reused for another key overwrites the
			// earlier mapping. Variants are stored as given, so they must already be lowercase to
			// match the lowercased text in stripFeelingLine.
			feelingAliases.put(t, key);
		}
	}

	public static JSONObject getMeta(JSONObject post) {
		if (post == null)
			return new JSONObject();
		// A JSONObject is returned as is and a string is parsed. Unparsable text or any other type
		// yields a fresh empty object, so callers never receive null.
		var meta = post.opt("meta");
		if (meta instanceof JSONObject o)
			return o;
		if (meta instanceof String s) {
			try {
				return new JSONObject(s);
			} catch (Exception ignored) {
			}
		}
		return new JSONObject();
	}

	public static String normalizeFeeling(String feeling) {
		if (feeling != null) {
			var v = feeling.trim();
			// Two longer Arabic forms are rewritten to their catalogue keys. Any other value must
			// equal a key exactly after trimming, or "" is returned.
			if (v.equals("مسترخٍ"))
				v = "مسترخ";
			else if (v.equals("يستمع إلى الموسيقى"))
				v = "يستمع";
			if (feelings.containsKey(v))
				return v;
		}
		return "";
	}

	public static String localizedFeeling(String feeling, String language) {
		var entry = (String[]) feelings.get(normalizeFeeling(feeling));
		if (entry == null)
			return "";
		// Index 1, the Arabic label, is used for any language other than "fr" or "en", including
		// null; index 0, the emoji, is never returned here.
		return entry["fr".equals(language) ? 2 : "en".equals(language) ? 3 : 1];
	}

	static {
		addFeeling("ممتن", "🙏", "يشعر بالامتنان", "se sent reconnaissant", "is feeling grateful");
		addFeeling("سعيد", "😊", "يشعر بالسعادة", "se sent heureux", "is feeling happy");
		addFeeling("متحمس", "🤩", "يشعر بالحماس", "se sent enthousiaste", "is feeling excited");
		addFeeling("ملهم", "✨", "يشعر بالإلهام", "se sent inspiré", "is feeling inspired");
		addFeeling("هادئ", "😌", "يشعر بالهدوء", "se sent calme", "is feeling calm");
		addFeeling("حزين", "😔", "يشعر بالحزن", "se sent triste", "is feeling sad");
		addFeeling("محبوب", "🥰", "يشعر بأنه محبوب", "se sent aimé", "is feeling loved");
		addFeeling("متعب", "😴", "يشعر بالتعب", "se sent fatigué", "is feeling tired");
		addFeeling("فخور", "😎", "يشعر بالفخر", "se sent fier", "is feeling proud");
		addFeeling("متفائل", "🌈", "يشعر بالتفاؤل", "se sent optimiste", "is feeling hopeful");
		addFeeling("غاضب", "😠", "يشعر بالغضب", "se sent en colère", "is feeling angry");
		addFeeling("مسترخ", "😌", "يشعر بالاسترخاء", "se sent détendu", "is feeling relaxed");
		addFeeling("يحتفل", "🎉", "يحتفل", "fait la fête", "is celebrating");
		addFeeling("يسافر", "\u2708\ufe0f", "يسافر", "voyage", "is travelling");
		addFeeling("يقرأ", "📚", "يقرأ", "lit", "is reading");
		addFeeling("يشاهد", "🎬", "يشاهد", "regarde", "is watching");
		addFeeling("يستمع", "🎧", "يستمع إلى الموسيقى", "écoute de la musique", "is listening to music");
		addFeeling("يمارس الرياضة", "🏃", "يمارس الرياضة", "fait du sport", "is exercising");

		// stripFeelingLine recognises only the text variants registered in these calls.
		addAlias("ممتن", "ممتن", "reconnaissant", "grateful");
		addAlias("سعيد", "سعيد", "heureux", "happy");
		addAlias("متحمس", "متحمس", "enthousiaste", "excited");
		addAlias("ملهم", "ملهم", "inspiré", "inspired");
		addAlias("هادئ", "هادئ", "calme", "calm");
		addAlias("حزين", "حزين", "triste", "sad");
		addAlias("محبوب", "محبوب", "aimé", "loved");
		addAlias("متعب", "متعب", "fatigué", "tired");
		addAlias("فخور", "فخور", "fier", "proud");
		addAlias("متفائل", "متفائل", "optimiste", "hopeful");
		addAlias("غاضب", "غاضب", "en colère", "angry");
		addAlias("مسترخ", "مسترخ", "détendu", "relaxed");
	}
}
