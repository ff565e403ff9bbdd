package org.brametro.sens.domain.spectra;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SpectraFileParser {
    /**
     * ISO-8859-1 maps every byte to one char, so reading never fails on decoding.
     */
    public static final Charset CHARSET = StandardCharsets.ISO_8859_1;

    private SpectraFileParser() {
    }
    
    public static SpectraFile parse(File f) throws IOException, SpectraFormatException {
        try(InputStream fis = Files.newInputStream(f.toPath())   ) {
                return parse(fis);
            }
        }
    

    public static SpectraFile parse(InputStream is) throws IOException, SpectraFormatException {

        List<String> columnIds = new ArrayList<>();
        List<SpectraFile.Group> groups = new ArrayList<>();

        // LineNumberReader lets the parse errors below report the line that failed.
        LineNumberReader r = new LineNumberReader(new BufferedReader(new InputStreamReader(is, CHARSET)));
        try {
            String line;
            boolean headerParsed = false;
            while ((line = r.readLine()) != null) {
                // Uppercasing makes the header match case-insensitive, so "GRP" and "E-UP" also
                // accept other casings.
                line = line.trim().toUpperCase();
                if (line.length() <= 0) {
                    continue;
                }
                // Splits on runs of spaces only: tabs are not separators. The trim above prevents
                // an empty first token.
                String[] tokens = line.split(" +");

                // Every line before the header is ignored. The header needs at least one column id
                // after "E-UP".
                if (!headerParsed) {
                    // groups header line : must find a first token "GRP"
                    if (tokens.length > 2 && "GRP".equals(tokens[0])) {
                        if (!"E-UP".equals(tokens[1])) {
                            throw new SpectraFormatException("Cannot parse header line : second token must be  \"E-Up\"");
                        }
                        for (int i = 2; i < tokens.length; i++) {
                            columnIds.add(tokens[i]);
                        }
                        headerParsed = true;
                    }
                } else {
                    if ("TOTAL".equals(tokens[0])) {
                        continue;
                    }
                    // Rows with the wrong token count are skipped silently rather than rejected,
                    // as are "TOTAL" rows.
                    if (tokens.length != 2 + columnIds.size()) {
                        continue;
                    }
                    int groupNumber = Integer.parseInt(tokens[0]);
                    double eUp = Double.parseDouble(tokens[1]);
                    SpectraFile.Group grp = new SpectraFile.Group(groupNumber, eUp, columnIds.size());
                    for (int iColumn = 0; iColumn < columnIds.size(); iColumn++) {
                        double val = Double.parseDouble(tokens[2 + iColumn]);
                        grp.setColumnValue(iColumn, val);
                    }
                    groups.add(grp);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // getLineNumber is the count of lines read so far, which is the line being parsed.
            throw new SpectraFormatException("Cannot parse line " + r.getLineNumber(), e);
        } catch (NumberFormatException e) {
            throw new SpectraFormatException("Cannot parse line " + r.getLineNumber(), e);
        }

        // Also reached when no header line was ever found.
        if (groups.isEmpty()) {
            throw new SpectraFormatException("Bad format: unable to find any group");
        }

        return new SpectraFile(columnIds, groups);
    }
    
    /**
     * Prints the group count. Any failure is printed as a stack trace and main returns normally.
     */
    public static void main(String [] args) {
        try {
            if(args.length!=1) {
                System.err.println("Usage: <spectra file>");
                System.exit(-1);
            }
            File f = new File(args[0]);
            SpectraFile spectra = parse(f);
            System.out.println(spectra.getGroups().size() + " groups");
            
        } catch(Throwable t) {
            t.printStackTrace(System.err);
        }
    }

}
