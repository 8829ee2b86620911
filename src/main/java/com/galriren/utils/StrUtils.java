package com.galriren.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.Normalizer;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Text helpers: values shown with a default, dates as text, searches without accents, versions,
 * the NIF/CIF check and the files folder of a document.
 */
public class StrUtils {

	/**
	 * The value as text, or the default when the value is null or its text is empty.
	 */
	public static String toString(Object oValor, String sDefecto) {
		if (oValor == null) return sDefecto;
		String sValor = oValor.toString();
		// A text of only spaces is not empty and is returned as it is.
		if (sValor.isEmpty()) return sDefecto;
		return sValor;
	}

	/**
	 * The date in the given format; an empty text for a null date or for the blank date (or any
	 * earlier one).
	 */
	public static String dateToString(Date dFecha, DateFormat formato, Date dFechaBlanco) {
		if (dFecha == null) return "";
		if (dFechaBlanco != null && !dFecha.after(dFechaBlanco)) return "";
		// DateFormat is not thread-safe, and callers may share one instance, so every use locks
		// it.
		synchronized (formato) {
			return formato.format(dFecha);
		}
	}

	/**
	 * The text read with the given format; the blank date for an empty text or one that does not
	 * parse.
	 */
	public static Date dateFromString(String sFecha, DateFormat formato, Date dFechaBlanco) {
		if (sFecha == null || sFecha.trim().isEmpty()) return dFechaBlanco;
		// Any failure, ParseException included, gives the blank date instead of throwing.
		try {
			synchronized (formato) {
				return formato.parse(sFecha.trim());
			}
		} catch (Exception e) {
			return dFechaBlanco;
		}
	}

	/**
	 * A quantity of hours with decimals (1.5) shown as a time in the given format (01:30 with
	 * HH:mm): the minutes are added to the start of the blank date's day. A negative quantity
	 * takes a leading "-".
	 */
	public static String decimalToDateTime(double dHoras, DateFormat formato, Date dFechaBlanco) {
		Calendar calendar = Calendar.getInstance();
		// Midnight of the blank date's day, in the default time zone; with no blank date, the day
		// of new Date(0).
		calendar.setTime(dFechaBlanco != null ? dFechaBlanco : new Date(0));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Rounded to the nearest minute. 1.5 gives 90 min (01:30), 1.999 gives 120 min (02:00),
		// and with HH:mm 26 hours shows 02:00.
		calendar.add(Calendar.MINUTE, (int) Math.round(Math.abs(dHoras) * 60));
		String sHora;
		synchronized (formato) {
			sHora = formato.format(calendar.getTime());
		}
		// -0.25 gives "-00:15"; the sign is added after formatting the absolute value.
		return dHoras < 0 ? "-" + sHora : sHora;
	}

	/**
	 * True when every word of the search appears in the text, ignoring case, accents and the
	 * tilde of the ñ. An empty search matches everything.
	 */
	public static boolean buscarTexto(String sTexto, String sBuscar) {
		if (sBuscar == null) return true;
		// Accents are removed before convertSQLSearch, so "Peña" becomes "pena" and matches the
		// search "pena".
		String sTextoLimpio = convertSQLSearch(sinAcentos(sTexto == null ? "" : sTexto));
		for (String sPalabra : convertSQLSearch(sinAcentos(sBuscar)).split(" ")) {
			if (!sPalabra.isEmpty() && !sTextoLimpio.contains(sPalabra)) return false;
		}
		return true;
	}

	private static String sinAcentos(String sTexto) {
		// NFD splits ñ and accented vowels into a base letter plus a mark, and \p{M} drops the
		// marks.
		return Normalizer.normalize(sTexto, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	/**
	 * The search text in the form the SQL filters compare it: lower case, ñ as n (other accents
	 * are kept, as in the columns), words separated by one space.
	 */
	public static String convertSQLSearch(String sTexto) {
		// Locale.ROOT keeps lowercasing independent of the device language. A null text throws
		// NullPointerException.
		return sTexto.toLowerCase(Locale.ROOT).replace('ñ', 'n').trim().replaceAll("\\s+", " ");
	}

	/** The file name at the end of a path, with / or \ as separator. */
	public static String extraerNombreDePath(String sPath) {
		if (sPath == null) return "";
		// "C:\docs\a.pdf" gives "a.pdf"; with no separator lastIndexOf is -1 and the whole text is
		// returned; a trailing separator gives "".
		int iUltimo = Math.max(sPath.lastIndexOf('/'), sPath.lastIndexOf('\\'));
		return sPath.substring(iUltimo + 1);
	}

	/** The position of the entry with the given key, or 0 (the first entry) when none has it. */
	public static int getIdSpinnerUtilsKey(List<SpinnerUtils> lista, String sKey) {
		for (int i = 0; i < lista.size(); i++) {
			// A null sKey never matches, so the result is 0.
			if (lista.get(i).getKey() != null && lista.get(i).getKey().equals(sKey)) return i;
		}
		// An empty list also gives 0, which is not a valid position.
		return 0;
	}

	/** The position of the entry with the given key, or 0 (the first entry) when none has it. */
	public static int getIdSpinnerValueUtilsKey(List<SpinnerValueUtils> lista, String sKey) {
		for (int i = 0; i < lista.size(); i++) {
			if (lista.get(i).getKey() != null && lista.get(i).getKey().equals(sKey)) return i;
		}
		return 0;
	}

	/**
	 * A readable file path for a file picked by the user: the path of a file: Uri, the file behind
	 * a content: Uri when the provider gives it, or else a copy of the content in the cache
	 * folder. An empty text when the file cannot be read.
	 */
	public static String getURIPath(Context context, Uri uri) {
		try {
			// A null uri throws here and ends in the catch, giving "".
			if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();

			ContentResolver resolver = context.getContentResolver();
			String sData = null;
			String sNombre = null;
			Cursor cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Providers may lack the DATA column; getColumnIndex then returns -1.
					int iData = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (iData >= 0) sData = cursor.getString(iData);
					int iNombre = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					if (iNombre >= 0) sNombre = cursor.getString(iNombre);
				}
				cursor.close();
			}
			// The provider's path is used only if this process can read it.
			if (sData != null && new File(sData).canRead()) return sData;

			if (sNombre == null || sNombre.isEmpty()) sNombre = uri.getLastPathSegment();
			// Only the final name component is used. A cached file with the same name is
			// overwritten.
			File fCopia = new File(context.getCacheDir(), extraerNombreDePath(sNombre));
			try (InputStream in = resolver.openInputStream(uri);
				 OutputStream out = new FileOutputStream(fCopia)) {
				byte[] buffer = new byte[8192];
				int leidos;
				while ((leidos = in.read(buffer)) != -1) out.write(buffer, 0, leidos);
			}
			return fCopia.getPath();
		} catch (Exception e) {
			Log.e("ERPMobile", "Error StrUtils::getURIPath", e);
			return "";
		}
	}

	/**
	 * Checks a Spanish tax id: a NIF (8 digits and the letter), a NIE (X, Y or Z, 7 digits and the
	 * letter), a NIF of K, L or M, or a CIF (the entity letter, 7 digits and the control digit or
	 * letter). Spaces and dashes are ignored.
	 */
	public static boolean isNIFCIFValido(String sNif) {
		final String LETRAS_NIF = "TRWAGMYFPDXBNJZSQVHLCKE";
		if (sNif == null) return false;
		// "12 345 678-z" becomes "12345678Z".
		String s = sNif.toUpperCase(Locale.ROOT).replace(" ", "").replace("-", "");

		// 12345678 % 23 = 14, and the letter at position 14 is Z, so 12345678Z is valid.
		if (s.matches("[0-9]{8}[A-Z]"))
			return s.charAt(8) == LETRAS_NIF.charAt(Integer.parseInt(s.substring(0, 8)) % 23);

		if (s.matches("[XYZ][0-9]{7}[A-Z]")) {
			// X, Y and Z become 0, 1 and 2 in front of the digits. X1234567 gives 01234567 % 23 =
			// 19, and that letter is L.
			String sNumero = "XYZ".indexOf(s.charAt(0)) + s.substring(1, 8);
			return s.charAt(8) == LETRAS_NIF.charAt(Integer.parseInt(sNumero) % 23);
		}

		// The letter is computed from the 7 digits alone.
		if (s.matches("[KLM][0-9]{7}[A-Z]"))
			return s.charAt(8) == LETRAS_NIF.charAt(Integer.parseInt(s.substring(1, 8)) % 23);

		if (s.matches("[ABCDEFGHJNPQRSUVW][0-9]{7}[0-9A-J]")) {
			int suma = 0;
			// Digits in the 1st, 3rd, 5th and 7th place are doubled and their digits added; the
			// others are added as they are.
			for (int i = 0; i < 7; i++) {
				int digito = s.charAt(i + 1) - '0';
				if (i % 2 == 0) {
					digito = digito * 2;
					suma += digito / 10 + digito % 10;
				} else {
					suma += digito;
				}
			}
			// A58818501: the sum is 29, so the control is (10 - 9) % 10 = 1. A needs a digit, so
			// "1" is valid.
			int control = (10 - suma % 10) % 10;
			char cControl = s.charAt(8);
			// Control 0 maps to J, 1 to A, and so on.
			char cLetra = "JABCDEFGHI".charAt(control);
			char cDigito = (char) ('0' + control);
			// P, Q, R, S, N and W need the letter; A, B, E and H need the digit; the other entity
			// letters accept either.
			if ("PQRSNW".indexOf(s.charAt(0)) >= 0) return cControl == cLetra;
			if ("ABEH".indexOf(s.charAt(0)) >= 0) return cControl == cDigito;
			return cControl == cLetra || cControl == cDigito;
		}

		return false;
	}

	/**
	 * Compares two versions written as numbers separated by dots ("9.2.0.15"); a missing part
	 * counts as 0. Negative when the first is older, 0 when equal, positive when newer.
	 */
	public static int versionCompare(String sVersion1, String sVersion2) {
		return compararPartes(sVersion1, sVersion2, Integer.MAX_VALUE);
	}

	/** Like versionCompare, looking only at the major and minor numbers. */
	public static int versionCompareHastaMinor(String sVersion1, String sVersion2) {
		return compararPartes(sVersion1, sVersion2, 2);
	}

	private static int compararPartes(String sVersion1, String sVersion2, int maxPartes) {
		String[] partes1 = sVersion1.trim().split("\\.");
		String[] partes2 = sVersion2.trim().split("\\.");
		int n = Math.min(Math.max(partes1.length, partes2.length), maxPartes);
		for (int i = 0; i < n; i++) {
			// A missing part counts as 0.
			int v1 = i < partes1.length ? numeroParte(partes1[i]) : 0;
			int v2 = i < partes2.length ? numeroParte(partes2[i]) : 0;
			if (v1 != v2) return Integer.compare(v1, v2);
		}
		return 0;
	}

	private static int numeroParte(String sParte) {
		try {
			// A part that is not a number ("2b") counts as 0.
			return Integer.parseInt(sParte.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The name of the folder, under ERPMobile.pathFilesDocs, that holds the files attached to a
	 * document: type, series and number joined by "_" (e.g. "81_1_125").
	 */
	public static String carpetaFicherosDocumento(int iTipo, int iSerie, int iDocumento) {
		return iTipo + "_" + iSerie + "_" + iDocumento;
	}

}
