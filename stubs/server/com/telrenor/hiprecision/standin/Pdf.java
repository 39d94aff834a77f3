/*
 * Part of the stand-in server: writes a lab record as a one-page PDF.
 */
package com.telrenor.hiprecision.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a bare one-page PDF 1.4 by hand, with an xref table of byte offsets; long lines are not
 * wrapped, extra lines run off the page instead of adding pages, and characters outside ISO-8859-1
 * become question marks.
 */
class Pdf {

    static byte[] of(JsonObject record) {
        List<String> lines = new ArrayList<>();
        lines.add("Lab No. " + record.get("labNo").getAsString() + "   " + record.get("transactionDate").getAsString());
        for (JsonElement row : record.getAsJsonArray("results")) {
            var r = row.getAsJsonArray();
            lines.add(r.get(1).getAsString() + ": " + r.get(3).getAsString() + " " + r.get(4).getAsString()
                    + " (" + r.get(7).getAsString() + ") " + r.get(9).getAsString().toUpperCase());
        }
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 780 Td 16 TL");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");

        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xref = out.size();
        write(out, "xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            write(out, String.format("%010d 00000 n \n", offset));
        }
        write(out, "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
