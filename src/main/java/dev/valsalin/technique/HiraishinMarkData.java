/*
 * Stores a mark's location, kind, face, optional target UUID and label, and converts lists of
 * marks to and from newline-separated text. encodeList writes one line per non-null mark through
 * encode. decodeList splits on newlines and passes each line to decode, which skips any line it
 * cannot parse instead of failing the whole list. The label is Base64 encoded, so it may contain
 * any text, including semicolons and newlines.
 */
package dev.valsalin.technique;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * A Hiraishin mark, stored as one semicolon-separated line with a Base64-encoded label.
 */
public record HiraishinMarkData(
	int id,
	boolean entityMark,
	String dimension,
	double x,
	double y,
	double z,
	int face,
	String targetUuid,
	String label
) {
	public static List<HiraishinMarkData> decodeList(String packed) {
		List<HiraishinMarkData> result = new ArrayList<>();
		if (packed == null || packed.isBlank()) return result;

		// Lines that decode to null are dropped, so a damaged line only loses that one mark.
		for (String line : packed.split("\\n")) {
			HiraishinMarkData mark = decode(line);
			if (mark != null) result.add(mark);
		}
		return result;
	}

	public static String encodeList(List<HiraishinMarkData> marks) {
		if (marks == null || marks.isEmpty()) return "";
		StringBuilder out = new StringBuilder();
		for (HiraishinMarkData mark : marks) {
			if (mark == null) continue;
			// The separator goes before every mark except the first, so the text never ends with a
			// newline.
			if (!out.isEmpty()) out.append('\n');
			out.append(mark.encode());
		}
		return out.toString();
	}

	/**
	 * Keeps the id, kind, face and target; a null dimension or label keeps the current value,
	 * while the coordinates are always replaced.
	 */
	public HiraishinMarkData withPosition(String newDimension, double newX, double newY, double newZ, String newLabel) {
		return new HiraishinMarkData(
			id,
			entityMark,
			newDimension == null ? dimension : newDimension,
			newX,
			newY,
			newZ,
			face,
			targetUuid,
			newLabel == null ? label : newLabel
		);
	}

	/**
	 * The dimension and target have semicolons removed so the field count stays at nine; the label
	 * needs no stripping because URL-safe Base64 contains no semicolons or newlines.
	 */
	private String encode() {
		return id
			+ ";" + (entityMark ? "E" : "B")
			+ ";" + safe(dimension)
			+ ";" + Double.toString(x)
			+ ";" + Double.toString(y)
			+ ";" + Double.toString(z)
			+ ";" + face
			+ ";" + safe(targetUuid)
			+ ";" + Base64.getUrlEncoder().withoutPadding().encodeToString((label == null ? "" : label).getBytes(StandardCharsets.UTF_8));
	}

	private static HiraishinMarkData decode(String line) {
		try {
			// The limit of 9 keeps any extra semicolons inside the last field instead of creating
			// more fields.
			String[] p = line.split(";", 9);
			if (p.length != 9) return null;
			String decodedLabel = new String(Base64.getUrlDecoder().decode(p[8]), StandardCharsets.UTF_8);
			return new HiraishinMarkData(
				Integer.parseInt(p[0]),
				"E".equals(p[1]),
				p[2],
				Double.parseDouble(p[3]),
				Double.parseDouble(p[4]),
				Double.parseDouble(p[5]),
				Integer.parseInt(p[6]),
				p[7],
				decodedLabel
			);
		} catch (RuntimeException ignored) {
			// Bad numbers or invalid Base64 throw runtime exceptions, which are turned into a
			// skipped line.
			return null;
		}
	}

	private static String safe(String value) {
		return value == null ? "" : value.replace(";", "");
	}
}
