/*
 * Static helpers used across the client: number and text formatting, time and date text with
 * Vietnamese unit words, random draws, rectangle and segment geometry on TilePoint coordinates,
 * sprite rotation codes and element colours, Base64 and MD5 text, file lookup and blocking network
 * calls. All members are static, and the only state the methods share is one Random generator.
 * File lookups prefer a copy written under langla_data/ over the bundled asset. The connection
 * checks read their host and port from DataCenter and block the calling thread for up to their
 * timeouts.
 */
package dnd;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import unnamed.CanvasRenderer;
import unnamed.DialogueScreen;
import unnamed.ElementColorKeys;
import unnamed.ServerInfo;
import unnamed.SpriteDrawer;
import unnamed.TilePoint;
import unnamed.WorldScreen;

public class Utlis {

	/**
	 * One unseeded generator sits behind nextUTF and every nextInt and nextBoolean, so all their
	 * draws come from a single sequence.
	 */
	private static final Random random = new Random();

	/**
	 * Sprite transforms 0-7 (none, mirror+180, mirror, 180, mirror+270, 90, 270, mirror+90) as the
	 * rotation codes of CanvasRenderer: a negative code draws mirrored, -360 is mirrored only.
	 */
	private static final int[] rotations = {0, -180, -360, 180, -90, 90, 270, -270};

	private static final int[] elementColors = {0xFFFFE160, 0xFF66FF66, 0xFF66CCFF, 0xFFFF6666, 0xFFE0A460};

	public static void println(Object message) {
		System.out.println(message);
	}

	/**
	 * Thousands are grouped with dots, the form the chat parsers strip: 1500 gives "1.500".
	 */
	public static String numberFormat(long value) {
		// Locale.US fixes the grouping mark to a comma whatever the device locale is, so the
		// replace always finds it; -1500 gives "-1.500".
		return String.format(Locale.US, "%,d", value).replace(',', '.');
	}

	/**
	 * Text that is not a plain number is returned as it is.
	 */
	public static String numberFormat(String value) {
		try {
			// Long.parseLong rejects grouping marks, blanks and decimals, so "1.500" or "12.5"
			// comes back unchanged.
			return numberFormat(Long.parseLong(value));
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/**
	 * Puts value in place of every "#" of the template.
	 */
	public static String replaceAll(String template, String value) {
		return template.replace("#", value);
	}

	/**
	 * The delimiter is literal text, and empty parts are kept: split("a||b", "|") gives a, "", b.
	 */
	public static String[] split(String text, String delimiter) {
		// The -1 limit keeps trailing empty parts too: split("a|", "|") gives "a" and "".
		return text.split(Pattern.quote(delimiter), -1);
	}

	public static String trimTrailingWhitespace(String text) {
		return text.replaceAll("\\s+$", "");
	}

	public static String capitalizeAndTruncate(String text, int maxLength) {
		if (text.isEmpty())
			return text;
		text = Character.toUpperCase(text.charAt(0)) + text.substring(1);
		// A cut text ends up maxLength plus three characters long: ("hello", 3) gives "Hel...".
		return text.length() > maxLength ? text.substring(0, maxLength) + "..." : text;
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * A random string of letters.
	 */
	public static String nextUTF(int length) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++)
			text.append((char) ('a' + random.nextInt(26)));
		return text.toString();
	}

	public static long time() {
		return System.currentTimeMillis();
	}

	public static long currentTimeSeconds() {
		return time() / 1000L;
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again so code further up can still see the interruption; the
			// sleep itself ends early.
			Thread.currentThread().interrupt();
		}
	}

	public static int nextInt(int bound) {
		// The result lies from 0 to bound - 1; Random throws IllegalArgumentException when bound
		// is not positive.
		return random.nextInt(bound);
	}

	/**
	 * Both ends can come out.
	 */
	public static int nextInt(int min, int max) {
		// nextInt(3, 5) draws 0 to 2 from a bound of 3 and adds 3.
		return min + random.nextInt(max - min + 1);
	}

	public static int nextInt(int[] values) {
		// Each element is equally likely; an empty array makes Random throw.
		return values[random.nextInt(values.length)];
	}

	public static boolean nextBoolean() {
		return random.nextBoolean();
	}

	public static int positive(int value) {
		return Math.abs(value);
	}

	public static int ceilDivide(int value, int divisor) {
		// For positive values: (7 + 2) / 3 = 3, while (6 + 2) / 3 = 2.
		return (value + divisor - 1) / divisor;
	}

	/**
	 * Whether the point lies in the rectangle, edges included.
	 */
	public static boolean inRange(int left, int top, int right, int bottom, int x, int y) {
		return x >= left && x <= right && y >= top && y <= bottom;
	}

	/**
	 * Whether the two rectangles overlap, edges included.
	 */
	public static boolean inRange(int left, int top, int right, int bottom, int left2, int top2, int right2, int bottom2) {
		// Touching edges count as overlap: a rectangle ending at x 10 meets one starting at x 10.
		return left <= right2 && left2 <= right && top <= bottom2 && top2 <= bottom;
	}

	public static int getRange(TilePoint a, TilePoint b) {
		return getRange2(a.cx, a.cy, b.cx, b.cy);
	}

	public static int getRange2(int x1, int y1, int x2, int y2) {
		// Casting the first difference to double makes both squares double, so large coordinates
		// do not overflow int. The distance is then truncated: (0,0) to (3,4) gives 5, and (0,0)
		// to (1,1) gives 1.
		return (int) Math.sqrt((double) (x2 - x1) * (x2 - x1) + (double) (y2 - y1) * (y2 - y1));
	}

	/**
	 * The crossing point of segments ab and cd, or null when they do not cross.
	 */
	public static TilePoint findLineIntersection(TilePoint a, TilePoint b, TilePoint c, TilePoint d) {
		double rx = b.cx - a.cx, ry = b.cy - a.cy, sx = d.cx - c.cx, sy = d.cy - c.cy;
		// This is the cross product of the two directions. Zero means the segments are parallel or
		// collinear, and either case is treated as not crossing.
		double denominator = rx * sy - ry * sx;
		if (denominator == 0)
			return null;
		double t = ((c.cx - a.cx) * sy - (c.cy - a.cy) * sx) / denominator;
		// t is the fraction along ab and u the fraction along cd; both must lie from 0 to 1, ends
		// included. Example: a(0,0) b(4,0) c(2,-2) d(2,2) gives denominator 16, t = 0.5 and u =
		// 0.5, so the point is (2,0).
		double u = ((c.cx - a.cx) * ry - (c.cy - a.cy) * rx) / denominator;
		if (t < 0 || t > 1 || u < 0 || u > 1)
			return null;
		return TilePoint.create((int) Math.round(a.cx + t * rx), (int) Math.round(a.cy + t * ry));
	}

	/**
	 * The foot of the perpendicular from p on segment ab, or null when it falls outside the segment.
	 */
	public static TilePoint projectPointOnLine(TilePoint p, TilePoint a, TilePoint b) {
		double dx = b.cx - a.cx, dy = b.cy - a.cy;
		double length = dx * dx + dy * dy;
		// t is the dot product of ap and ab over the squared length. A zero-length segment gets t
		// = -1, so the method returns null. Example: a(0,0) b(10,0) p(3,5) gives t = 30/100 = 0.3
		// and the point (3,0).
		double t = length == 0 ? -1 : ((p.cx - a.cx) * dx + (p.cy - a.cy) * dy) / length;
		if (t < 0 || t > 1)
			return null;
		return TilePoint.create((int) Math.round(a.cx + t * dx), (int) Math.round(a.cy + t * dy));
	}

	public static int getRotationAngle(int transform) {
		// The mask keeps the index from 0 to 7, so 9 acts as 1 and gives -180.
		return rotations[transform & 7];
	}

	/**
	 * The same transform seen in a mirror, for parts drawn facing the other way.
	 */
	public static int getRotationAngleAlt(int transform) {
		int angle = getRotationAngle(transform);
		// Plain and mirror-only swap, and every other code flips sign: transform 3 (180) gives
		// -180, and transform 1 (-180) gives 180.
		return angle == 0 ? -360 : angle == -360 ? 0 : -angle;
	}

	public static Color createColor(int argb) {
		Color color = new Color();
		// libGDX unpacks the int in alpha, red, green, blue byte order into a new Color on each
		// call.
		Color.argb8888ToColor(color, argb);
		return color;
	}

	/**
	 * Elements 1-5 are kim, moc, thuy, hoa, tho; anything else is white.
	 */
	public static int getElementColor(int element) {
		// Element 1 reads index 0, so the table is shifted by one.
		return element >= 1 && element <= 5 ? elementColors[element - 1] : -1;
	}

	public static String getElementColorCode(int element) {
		// Index 0 holds the white key and indexes 1 to 5 line up with the elements, so no shift is
		// needed; the keys are read anew on every call.
		String[] codes = {ElementColorKeys.getWhiteKey(), ElementColorKeys.getGoldKey(), ElementColorKeys.getWoodKey(),
				ElementColorKeys.getWaterKey(), ElementColorKeys.getFireKey(), ElementColorKeys.getEarthKey()};
		return codes[element >= 1 && element <= 5 ? element : 0];
	}

	public static void drawBorder(CanvasRenderer renderer, int width, int height) {
		renderer.setOpaqueTint(-10275328);
		renderer.drawRectOutline(0, 0, width - 1, height - 1);
	}

	public static String formatVersionNumber(int version) {
		// Every decimal digit becomes one part: 123 gives "1.2.3", and 10 gives "1.0".
		return String.join(".", String.valueOf(version).split(""));
	}

	public static String millisecondsToSeconds(int millis) {
		// Whole seconds print without a fraction: 2000 gives "2", and 1500 gives "1.5".
		return millis % 1000 == 0 ? String.valueOf(millis / 1000) : String.valueOf(millis / 1000f);
	}

	/**
	 * mm:ss, or hh:mm:ss from an hour on.
	 */
	public static String formatTime(int seconds) {
		seconds = Math.max(0, seconds);
		// Negative input clamps to 0 and gives "00:00"; 3599 gives "59:59", and 3600 switches to
		// "01:00:00".
		return seconds >= 3600 ? formatTimeLong(seconds) : String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	public static String formatTimeLong(int seconds) {
		seconds = Math.max(0, seconds);
		// Hours do not wrap at a day: 90000 gives "25:00:00".
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * The two largest units: "2 giờ 5 phút".
	 */
	public static String getTextTimeFormSeconds(int seconds) {
		return timeText(seconds, 2);
	}

	/**
	 * The largest unit only: "2 giờ".
	 */
	public static String getSTRTimeFormSeconds(int seconds) {
		return timeText(seconds, 1);
	}

	private static String timeText(int seconds, int parts) {
		int[] sizes = {86400, 3600, 60, 1};
		String[] units = {" ngày", " giờ", " phút", " giây"};
		seconds = Math.max(0, seconds);
		int i = 0;
		// Steps down to the largest unit the value reaches. i stops at 3, so anything under a
		// minute, 0 included, is written in seconds.
		while (i < 3 && seconds < sizes[i])
			i++;
		String text = seconds / sizes[i] + units[i];
		// The second part is only ever the next smaller unit, and it appears only when at least
		// one of that unit remains. For example, 7500 gives "2 giờ 5 phút", but 86430 gives "1
		// ngày" because the 30 seconds left are under an hour.
		if (parts > 1 && i < 3 && seconds % sizes[i] >= sizes[i + 1])
			text += " " + seconds % sizes[i] / sizes[i + 1] + units[i + 1];
		return text;
	}

	/**
	 * A time of day given in seconds since midnight, as HH:mm.
	 */
	public static String formatGameTime(int secondsOfDay) {
		// There is no clamping or wrap here: 45000 gives "12:30".
		return String.format("%02d:%02d", secondsOfDay / 3600, secondsOfDay / 60 % 60);
	}

	public static String formatDateTimeWithSeconds(long millis) {
		// A new SimpleDateFormat is made on each call, in the device's default time zone, so no
		// formatter instance is shared between threads.
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(millis));
	}

	public static String formatFullDateTime(long millis) {
		return new SimpleDateFormat("HH:mm dd/MM/yyyy").format(new Date(millis));
	}

	/**
	 * Monday is 0 and Sunday 6.
	 */
	public static int getDay() {
		// DayOfWeek numbers the days from Monday 1 to Sunday 7, hence the minus one.
		return LocalDate.now().getDayOfWeek().getValue() - 1;
	}

	/**
	 * Whether the time of day now lies from start (included) to end, both in seconds since midnight.
	 */
	public static boolean isTimeInRange(int start, int end) {
		int now = LocalTime.now().toSecondOfDay();
		// The end is excluded: with end 3600 the range stops at 00:59:59.
		return now >= start && now < end;
	}

	public static int getSecondsUntilTime(int secondsOfDay) {
		// The result is negative once that time of day has passed: at 71000 a target of 72000
		// gives 1000, while at 73000 it gives -1000.
		return secondsOfDay - LocalTime.now().toSecondOfDay();
	}

	public static String calculateMD5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		// BigInteger(1, ...) reads the digest as positive and %032x restores leading zeros, so the
		// result is always 32 lowercase hex digits.
		return String.format("%032x", new BigInteger(1, digest));
	}

	/**
	 * Account names and passwords in the save files: Base64 of the UTF-8 bytes.
	 */
	public static String encodeString(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String decodeString(String text) {
		// Reverses encodeString; text that is not valid Base64 makes the decoder throw
		// IllegalArgumentException.
		return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}

	/**
	 * Sound and music files are served plain, so the bytes are handed on unchanged.
	 */
	public static byte[] decodeByteArray(byte[] data) {
		return data;
	}

	/**
	 * Images are served plain, so the bytes are handed on unchanged.
	 */
	public static byte[] reverseBit(byte[] data) {
		return data;
	}

	/**
	 * A relative path is taken from the user's home folder.
	 */
	public static FileHandle external(String path) {
		return new File(path).isAbsolute() ? Gdx.files.absolute(path) : Gdx.files.external(path);
	}

	public static FileHandle internal(String path) {
		return Gdx.files.internal(path);
	}

	/**
	 * The playable copy under langla_data/ once one was written, else the bundled file.
	 */
	public static FileHandle unifiedData(String path) {
		FileHandle copy = external("langla_data/" + path + ".mp3");
		// The local copy is looked up with ".mp3" added and the bundled file without it: path
		// "sfx/hit" checks langla_data/sfx/hit.mp3 first.
		return copy.exists() ? copy : internal(path);
	}

	public static boolean isQuestDialogueActive() {
		// instanceof is false when currentScreen is null.
		return WorldScreen.getInstance().currentScreen instanceof DialogueScreen;
	}

	/**
	 * Reloads the images and fonts from the local files.
	 */
	public static void reloadResources() {
		SpriteDrawer.loadClientImages();
		SpriteDrawer.loadCharImages();
		mFont.initializeFontRenderers();
	}

	public static byte[] downloadFile(String url) {
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			// Connecting may wait 10 s and each read 30 s. The whole body is read into memory, and
			// any failure is logged and turns into null, which callers must check.
			try (InputStream in = connection.getInputStream()) {
				return in.readAllBytes();
			}
		} catch (Exception e) {
			println("download failed: " + url + " " + e);
			return null;
		}
	}

	/**
	 * POSTs the bytes to url; true on a 2xx answer.
	 */
	public static boolean sendBinaryData(byte[] data, String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(data);
			}
			// Reading the response code completes the request after the body stream is closed. 204
			// counts as success, while 3xx and above count as failure. A non-HTTP URL fails the
			// cast and also yields false.
			return connection.getResponseCode() / 100 == 2;
		} catch (Exception e) {
			println(e);
			return false;
		}
	}

	public static boolean checkConnection(String host, int port) {
		try (Socket socket = new Socket()) {
			// A full TCP connect within 3 s counts as reachable. The socket is closed at once by
			// try-with-resources, and an unknown host or a refusal gives false.
			socket.connect(new InetSocketAddress(host, port), 3000);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Whether the game server that the session will use answers.
	 */
	public static boolean checkServerConnection() {
		// Reads ipServer and portServer, not currentServer as haveNetwork does.
		return checkConnection(DataCenter.gI().ipServer, DataCenter.gI().portServer);
	}

	/**
	 * Whether the chosen server can be reached at all.
	 */
	public static boolean haveNetwork() {
		ServerInfo server = DataCenter.gI().currentServer;
		// Without a chosen server it returns false and makes no connection attempt.
		return server != null && checkConnection(server.host, server.port);
	}
}
