/*
 * Reads SG33-format sensitivity and nuclear-data text into an SG33SensitivityFile, and offers a
 * command-line entry that test-parses one file or every matching file under a folder. parse walks
 * the lines with a three-state machine: a '# Data:' header names the table, the following lines
 * collect column headers, and data rows follow until a '#' line closes the table. On closing,
 * guessColumnsWidths derives fixed column widths from the data rows, and splitColumns cuts both
 * header and data lines with those widths. The resulting cells become one Table added to the
 * result. Format problems surface as SensitivityFormatException with the reader's line number.
 */
package org.brametro.sens.domain.sensitivity.sg33;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.sens.domain.sensitivity.SensitivityFormatException;
import org.brametro.tools.FileToolbox;
import org.brametro.tools.StringToolbox;

public class SG33SensitivityFileParser {

    /**
     * ISO-8859-1 maps every byte to a character, so decoding never fails on unexpected bytes.
     */
    public static final Charset CHARSET = StandardCharsets.ISO_8859_1;

    /**
     * Exactly one argument is required. Any failure is printed rather than rethrown.
     */
    public static void main(String[] args) {
        try {
            if (args.length != 1) {
                System.err.println("Usage: [<folder>|<SG33 file>]");
                System.err.println("  <folder> : explore recursively and test parsing files named '*sens*' and '*nuclear_data*'");
                System.err.println("  <SG33 file> : test parsing");
                System.exit(-1);
            }
            File f = new File(args[0]);
            if (f.isDirectory()) {
                recursiveTest(f);
            } else if (f.isFile()) {
                test(f);
            } else {
                System.err.println("Unexpected: " + f);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static void recursiveTest(File folder) {
        // listFiles returns null when the path cannot be listed as a directory.
        File[] f = folder.listFiles();
        if (f == null)
            throw new IllegalArgumentException("Not a folder : " + folder);
        for (int i = 0; i < f.length; i++) {
            if (f[i].isDirectory()) {
                recursiveTest(f[i]);
            } else if (f[i].getName().toLowerCase().contains("sens") || f[i].getName().toLowerCase().contains("nuclear_data")) {
                test(f[i]);
            }
        }
    }

    private static void test(File f) {
        // Every error, from parsing or otherwise, is reported on stderr and swallowed, so a folder
        // walk continues past bad files.
        try {
            SG33SensitivityFile sg33 = parse(f);
            SortedSet<String> params = sg33.getParameters();
            SortedSet<String> isotopes = sg33.getIsotopes();
            SortedSet<String> columns = sg33.getColumns();
            System.out.println(f.toString() + " -> Parsed : params=" + params + ", isotopes=" + isotopes + ", columns=" + columns);
        } catch (Throwable t) {
            System.err.println(f.toString() + " -> " + t);
        }
    }

    /**
     * States of parse: waiting for a '# Data:' header, then collecting column-header lines, then
     * collecting data rows.
     */
    private enum ExpectedPart {TABLE_HEADER, COLUMNS_HEADERS, TABLE}

    /**
     * Parse a SG33 sensitivity file .
     *
     * @param f the file
     * @return the parsed content
     * @throws IOException
     * @throws SensitivityFormatException
     */
    public static SG33SensitivityFile parse(File f) throws IOException, SensitivityFormatException {
        InputStream is = null;
        // The stream opened here is closed in finally whether parsing succeeds or throws.
        try {
            is = FileToolbox.open(f);
            return parse(is);
        } finally {
            if (is != null)
                is.close();
        }
    }

    /**
     * Parse a SG33 sensitivity file .
     *
     * @param is the stream
     * @return the parsed content
     * @throws IOException
     * @throws SensitivityFormatException
     */
    public static SG33SensitivityFile parse(InputStream is) throws IOException, SensitivityFormatException {
        SG33SensitivityFile result = new SG33SensitivityFile();
        LineNumberReader r = new LineNumberReader(new InputStreamReader(is, CHARSET));
        String line;
        ExpectedPart expected = ExpectedPart.TABLE_HEADER;
        // The sensitivity pattern is tried first because the nuclear-data pattern also matches any
        // '# Data:' line. For a sensitivity header, the text after 'I=' becomes the TableId
        // parameter and the text after 'p=' becomes its isotope.
        Pattern patHeaderSens = Pattern.compile("# *Data: *Sensitivity *of *I=(.*) to p=(.*)");
        Pattern patHeaderNucData = Pattern.compile("# *Data:(.*)");
        // Chooses between the two layouts. Nuclear-data tables pair each value column with a
        // relative-uncertainty column and end at a bare '#'.
        boolean isNuclearData = false;
        SG33SensitivityFile.TableId tableId = null;
        List<String> columnsHeadersLines = null;
        List<String> dataTableLines = null;
        while ((line = r.readLine()) != null) {
            // A bare '#' is normally skipped. In nuclear-data mode it is kept while in TABLE, so
            // that it reaches the end-of-table branch. In the sensitivity layout a table therefore
            // ends only at a '#' line that carries other text.
            if (isNuclearData ? (expected != ExpectedPart.TABLE && "#".equals(line.trim())) : "#".equals(line.trim())) {
                continue; // skip empty "#"
            }
            line = StringToolbox.trimRight(line);
            if (line.isEmpty()) {
                continue; // skip empty lines
            }

            switch (expected) {
                case TABLE_HEADER: {
                    Matcher matHeaderSens = patHeaderSens.matcher(line);
                    Matcher matHeaderNucData = patHeaderNucData.matcher(line);
                    if (matHeaderSens.matches()) {
                        String parameter = matHeaderSens.group(1).trim();
                        String isotope = matHeaderSens.group(2).trim();
                        tableId = new SG33SensitivityFile.TableId(parameter, isotope);
                        expected = ExpectedPart.COLUMNS_HEADERS;
                        columnsHeadersLines = new ArrayList<String>();
                    } else if (matHeaderNucData.matches()) {
                        // Whatever follows 'Data:' becomes the isotope key, under the fixed
                        // parameter "NuclearData".
                        String id = matHeaderNucData.group(1).trim();
                        tableId = new SG33SensitivityFile.TableId("NuclearData", id);
                        isNuclearData = true;
                        expected = ExpectedPart.COLUMNS_HEADERS;
                        columnsHeadersLines = new ArrayList<String>();
                    } else {
                        // Other comment lines before a header are ignored, but any non-comment
                        // line there is a format error.
                        if (line.startsWith("#")) {
                            continue;
                        } else {
                            throw new SensitivityFormatException("Header not found (before line " + r.getLineNumber() + ")");
                        }
                    }
                }
                break;
                case COLUMNS_HEADERS: {
                    // A '#-I2--' marker or a purely numeric line (digits, '.', 'E', 'e', '+', '-',
                    // spaces) ends the header block. The line that triggers the switch is not
                    // stored.
                    if (line.startsWith("#-I2--") || line.matches("[0-9.Ee+\\- ]+")) {
                        expected = ExpectedPart.TABLE;
                        dataTableLines = new ArrayList<String>();
                    } else {
                        columnsHeadersLines.add(line);
                        continue;
                    }
                }
                break;
                case TABLE: {
                    // Any '#' line closes the table. Tables are only built and added here, so rows
                    // after the last closing '#' at end of input are discarded.
                    if (line.startsWith("#")) { // end of table
                        if (!isNuclearData) {
                            // skip the next line "Sum over energy"
                            line = r.readLine();
                            if (line == null)
                                throw new EOFException("EOF while skiping 'Sum over energy' line at line " + r.getLineNumber());
                        }
                        try {
                            // Widths come from data rows only. Header text is cut with the same
                            // widths, so header piece i lines up with data column i.
                            int[] columnsWidths = guessColumnsWidths(dataTableLines);
                            // split the columns headers (can overlap over several lines)
                            String[][] columnsHeadersSplit = new String[columnsHeadersLines.size()][];
                            int maxNbHeaderColumns = 0;
                            for (int i = 0; i < columnsHeadersSplit.length; ++i) {
                                columnsHeadersSplit[i] = splitColumns(columnsHeadersLines.get(i), columnsWidths);
                                // splitColumns returns one cell per width, so this ends equal to
                                // columnsWidths.length whenever there is at least one header line.
                                maxNbHeaderColumns = Math.max(maxNbHeaderColumns, columnsHeadersSplit[i].length);
                            }

                            // join columns headers lines
                            String[] headers = new String[maxNbHeaderColumns];
                            for (int i = 0; i < headers.length; ++i) {
                                StringBuilder sb = new StringBuilder();
                                // In nuclear-data mode the first header line is left out of every
                                // joined header.
                                int jBegin = isNuclearData ? 1 : 0;
                                // Joins the pieces of column i from each header line with single
                                // spaces. For example, 'Fast' above 'flux' in the same column
                                // gives 'Fast flux'.
                                for (int j = jBegin; j < columnsHeadersSplit.length; ++j) {
                                    if (j > jBegin) {
                                        sb.append(' ');
                                    }
                                    if (i < columnsHeadersSplit[j].length) {
                                        sb.append(columnsHeadersSplit[j][i]);
                                    }
                                }
                                headers[i] = sb.toString();
                                // The joined text of column 2 is replaced by a fixed label that
                                // depends on the layout.
                                if (i == 2) {
                                    if (isNuclearData) {
                                        headers[i] = "MF3/MT1 (barn)";
                                    } else {
                                        headers[i] = "Sum over data"; // through energy
                                    }
                                }
                                // Removes the ' (no-dim)' text wherever it appears in a header.
                                headers[i] = headers[i].replace(" (no-dim)", ""); // remove some units
                            }

                            String[] dataHeaders;
                            // The first two columns are not data columns; column 1 supplies the
                            // group boundaries below. Nuclear data keeps every other header from
                            // index 2, so 8 headers give (8-2)/2 = 3 names, taken from indices 2,
                            // 4 and 6. Sensitivity data keeps all headers from index 2.
                            if (isNuclearData) {
                                dataHeaders = new String[(headers.length - 2) / 2];
                                for (int i = 0; i < dataHeaders.length; ++i) {
                                    dataHeaders[i] = headers[2 + i * 2];
                                }
                            } else {
                                dataHeaders = new String[headers.length - 2];
                                System.arraycopy(headers, 2, dataHeaders, 0, dataHeaders.length);
                            }

                            double[][] dataTableSplit = new double[dataTableLines.size()][];
                            for (int i = 0; i < dataTableSplit.length; ++i) {
                                String[] cells = splitColumns(dataTableLines.get(i), columnsWidths);
                                dataTableSplit[i] = new double[cells.length];
                                for (int j = 0; j < cells.length; ++j) {
                                    // Blank cells, including cells past the end of a short row,
                                    // read as 0. Any other text that Double.parseDouble rejects
                                    // aborts with a SensitivityFormatException.
                                    if (cells[j].length() > 0)
                                        dataTableSplit[i][j] = Double.parseDouble(cells[j]);
                                    else
                                        dataTableSplit[i][j] = 0; // empty cell
                                }
                            }

                            // One group per data row. groups gets nbGroups+1 entries: column 1 of
                            // each row in file order, then 1e-5 as the last entry, so 3 rows give
                            // 4 entries.
                            int nbGroups = dataTableSplit.length;
                            double[] groups = new double[nbGroups + 1];
                            for (int i = 0; i < nbGroups; ++i)
                                groups[i] = dataTableSplit[i][1];
                            groups[nbGroups] = 1e-5;

                            double[][] values = new double[dataHeaders.length][nbGroups];
                            double[][] relativeUncertainties = new double[dataHeaders.length][nbGroups];
                            for (int iCol = 0; iCol < values.length; ++iCol) {
                                values[iCol] = new double[nbGroups];
                                relativeUncertainties[iCol] = new double[nbGroups];
                            }
                            // Transposes rows into [column][group]. Nuclear-data column c reads
                            // its value from cell 2c+2 and its relative uncertainty from cell
                            // 2c+3, so c=1 uses cells 4 and 5. Sensitivity column c reads cell c+2
                            // and has no uncertainty, so NaN is stored. A row with too few cells
                            // raises IndexOutOfBoundsException, which becomes a format error
                            // below.
                            for (int iGrp = 0; iGrp < nbGroups; ++iGrp) {
                                for (int iCol = 0; iCol < dataHeaders.length; iCol++) {
                                    if (isNuclearData) {
                                        values[iCol][iGrp] = dataTableSplit[iGrp][iCol * 2 + 2];
                                        relativeUncertainties[iCol][iGrp] = dataTableSplit[iGrp][iCol * 2 + 1 + 2];
                                    } else {
                                        values[iCol][iGrp] = dataTableSplit[iGrp][iCol + 2];
                                        relativeUncertainties[iCol][iGrp] = Double.NaN; // not present in sg33 format
                                    }
                                }
                            }
                            SG33SensitivityFile.Table table = new SG33SensitivityFile.Table(tableId, dataHeaders, groups, values, relativeUncertainties);
                            // A second table with the same parameter/isotope pair makes addTable
                            // throw IllegalArgumentException, which is not converted here.
                            result.addTable(table);
                        } catch (IndexOutOfBoundsException e) {
                            // The reported line number is where the reader stands after the
                            // closing line, not the row that failed.
                            throw new SensitivityFormatException("Cannot parse line " + r.getLineNumber() + " index out of bounds " + e.getMessage(), e);
                        } catch (NumberFormatException e) {
                            throw new SensitivityFormatException("Cannot parse line " + r.getLineNumber(), e);
                        }

                        // Returns to waiting for the next header, so one stream can hold several
                        // tables.
                        expected = ExpectedPart.TABLE_HEADER;
                    } else {
                        dataTableLines.add(line);
                    }
                }
                break;
                default:
                    throw new IllegalStateException("Unexpected expectedPart : " + expected);
            }
        }
        // An input with no closed table is an error rather than an empty result.
        if (result.getParameters().isEmpty())
            throw new SensitivityFormatException("Nothing parsed");
        return result;
    }

    /**
     * Cuts a line at fixed widths and always returns cols.length cells. For example, widths [3,4]
     * on "abc" give ["abc",""], and on "ab" give ["ab",""]: cells past the end of the line are
     * empty. Text past the last width is ignored.
     */
    private static String[] splitColumns(String line, int[] cols) {
        String[] result = new String[cols.length];
        int iBegin = 0;
        for (int i = 0; i < cols.length; i++) {
            int iEnd = Math.min(line.length(), iBegin + cols[i]);
            // Clamping the start to iEnd keeps substring valid once iBegin has passed the line
            // end, which yields an empty cell.
            result[i] = line.substring(Math.min(iBegin, iEnd), iEnd).trim();
            // The start advances by the full width even when the line was shorter.
            iBegin += cols[i];
        }
        return result;
    }

    /**
     * Find the index of columns breaks
     *
     * @param lines
     * @return column widths
     * @throws SensitivityFormatException
     */
    private static int[] guessColumnsWidths(List<String> lines) throws SensitivityFormatException {
        // Scans every row to find character positions that hold a space in all rows. Positions
        // past the end of a shorter row count as spaces.
        int maxLength = 0;
        for (String line : lines) {
            maxLength = Math.max(maxLength, line.length());
        }

        boolean[] columnFullOfSpaces = new boolean[maxLength];
        Arrays.fill(columnFullOfSpaces, true);
        for (String line : lines) {
            char[] chs = line.toCharArray();
            for (int c = 0; c < chs.length; ++c) {
                if (chs[c] == '\t')
                    throw new SensitivityFormatException("Encountered tabulation character");
                if (chs[c] != ' ')
                    columnFullOfSpaces[c] = false;
            }
        }

        // A column ends at the first all-space position after non-space text, and that space opens
        // the next width, so each width after the first includes its leading separator spaces. For
        // example, rows "1 22" and "3 44" give flags [F,T,F,F] and widths [1,3], and splitColumns
        // then yields "1" and "22".
        List<Integer> widths = new ArrayList<Integer>();
        // Position 0 is read without a length check, so an empty row list fails here with an index
        // exception that parse reports as a format error.
        boolean inColumn = !columnFullOfSpaces[0];
        int iBegin = 0;
        for (int c = 1; c < columnFullOfSpaces.length; ++c) {
            if (columnFullOfSpaces[c]) {
                if (inColumn) {
                    widths.add(c - iBegin);
                    iBegin = c;
                    inColumn = false;
                }
            } else {
                if (!inColumn) {
                    inColumn = true;
                }
            }
        }
        // The final width runs to the end of the longest row, so the widths sum to maxLength.
        widths.add(maxLength - iBegin);
        int[] result = new int[widths.size()];
        for (int i = 0; i < result.length; ++i)
            result[i] = widths.get(i);

        return result;
    }
}
