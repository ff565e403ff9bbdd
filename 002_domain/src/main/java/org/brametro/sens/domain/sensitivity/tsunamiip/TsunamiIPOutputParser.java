package org.brametro.sens.domain.sensitivity.tsunamiip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.sens.domain.sensitivity.SensitivityFormatException;
import org.brametro.sens.domain.sensitivity.tsunamiip.TsunamiIPOutput.InputFileDescr;
import org.brametro.sens.domain.sensitivity.tsunamiip.TsunamiIPOutput.Table;
import org.brametro.tools.FileToolbox;

/**
 * Line-driven state machine over a TSUNAMI-IP output listing.
 */
public class TsunamiIPOutputParser {

    /**
     * ISO-8859-1 maps every byte to one char, so no byte sequence fails to decode.
     */
    public final static Charset CHARSET = StandardCharsets.ISO_8859_1;

    private enum Part {
        UNKNOWN, PARAMETER_TABLE, APPLICATIONS_LIST, EXPERIMENTS_LIST, CK_SUMMARY_TABLE, ESUM_SUMMARY_TABLE, G_SUMMARY_TABLE
    }

    public static void main(String[] args) {
        try {
            if (args.length != 1) {
                System.err.println("Usage: <TSUNAMI-IP file>");
                System.exit(-1);
            }
            final File f = new File(args[0]);
            final TsunamiIPOutput out = parse(f);
            System.out.println(out.getApplications().size() + " applications");
            System.out.println(out.getExperiments().size() + " experiments");
            printTable(out.getCkTable().getValues());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SensitivityFormatException e) {
            e.printStackTrace();
        }
    }

    private static void printTable(double[][] values) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            sb.setLength(0);
            for (int j = 0; j < values[i].length; j++)
                sb.append(values[i][j]).append(' ');
            System.out.println(sb.toString());
        }
    }

    /**
     * Closes the stream it opened, also when parsing throws.
     */
    public static TsunamiIPOutput parse(File f) throws IOException, SensitivityFormatException {
        InputStream is = null;
        try {
            is = FileToolbox.open(f);
            return parse(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Summary tables are sized from the application and experiment lists. The parameter table must
     * therefore come before any summary table; otherwise the list sizes are read from null.
     */
    public static TsunamiIPOutput parse(InputStream is) throws IOException, SensitivityFormatException {
        List<InputFileDescr> applications = null;
        List<InputFileDescr> experiments = null;
        Table ckTable = null, esumTable = null, gTable = null;
        final LineNumberReader r = new LineNumberReader(new InputStreamReader(is, CHARSET));

        String line;
        Part currentPart = Part.UNKNOWN;
        while ((line = r.readLine()) != null) {
            // After a state change, the outer loop reads and drops one more line before the next
            // helper starts reading. This happens after the separator, between the two lists, and
            // after each summary header.
            switch (currentPart) {
                case UNKNOWN:
                    if (line.indexOf("TSUNAMI-IP Parameter Table") >= 0)
                        currentPart = Part.PARAMETER_TABLE;
                    // Headers must match the whole line; only surrounding blanks are allowed.
                    if (line.matches(" *c\\(k\\) SUMMARY TABLE *"))
                        currentPart = Part.CK_SUMMARY_TABLE;
                    if (line.matches(" *E\\(sum\\) SUMMARY TABLE *"))
                        currentPart = Part.ESUM_SUMMARY_TABLE;
                    if (line.matches(" *G  SUMMARY TABLE *"))
                        currentPart = Part.G_SUMMARY_TABLE;
                    break;
                case PARAMETER_TABLE:
                    // the applications list follows the separator line closing the parameter table
                    if (line.matches(" -{131}"))
                        currentPart = Part.APPLICATIONS_LIST;
                    break;
                case APPLICATIONS_LIST:
                    applications = parseInputFileDescrTable(r);
                    currentPart = Part.EXPERIMENTS_LIST;
                    break;
                case EXPERIMENTS_LIST:
                    experiments = parseInputFileDescrTable(r);
                    currentPart = Part.UNKNOWN;
                    break;
                case CK_SUMMARY_TABLE:
                    ckTable = parseTable(r, applications.size(), experiments.size());
                    currentPart = Part.UNKNOWN;
                    break;
                case ESUM_SUMMARY_TABLE:
                    esumTable = parseTable(r, applications.size(), experiments.size());
                    currentPart = Part.UNKNOWN;
                    break;
                case G_SUMMARY_TABLE:
                    gTable = parseTable(r, applications.size(), experiments.size());
                    currentPart = Part.UNKNOWN;
                    break;
            }
        }
        return new TsunamiIPOutput(applications, experiments, ckTable, esumTable, gTable);
    }

    private static List<InputFileDescr> parseInputFileDescrTable(LineNumberReader r) throws IOException,
        SensitivityFormatException {
        // The greedy groups keep any blanks before the closing '|', so titles and formats may
        // carry trailing spaces.
        final Pattern patInputFileDescrLine1 = Pattern.compile(" \\| *(\\d+) *Title: (.*) *\\|");
        final Pattern patInputFileDescrLine2 = Pattern
            .compile(" \\| *Name: (.*), Type: (.*), Format: (.*) *\\|");
        final Pattern patInputFileDescrLine3 = Pattern.compile(" \\| *(\\d+) groups, (\\d+) Sensitivity profiles *\\|");
        final List<InputFileDescr> result = new ArrayList<>();
        // These values carry over between lines. Each groups/profiles line emits an entry with the
        // latest index, title, name, type and format. If it comes first, the entry gets -1 and
        // nulls.
        int currentIndex = -1;
        String currentTitle = null, currentName = null, currentType = null, currentFormat = null;
        boolean more = true;
        while (more) {
            final String line = r.readLine();
            if (line == null)
                throw new SensitivityFormatException("Unexpected EOF when parsing Inputs table");

            final Matcher mat1 = patInputFileDescrLine1.matcher(line);
            if (mat1.matches()) {
                currentIndex = Integer.parseInt(mat1.group(1));
                currentTitle = mat1.group(2);
            }
            final Matcher mat2 = patInputFileDescrLine2.matcher(line);
            if (mat2.matches()) {
                currentName = mat2.group(1);
                currentType = mat2.group(2);
                currentFormat = mat2.group(3);
            }
            final Matcher mat3 = patInputFileDescrLine3.matcher(line);
            if (mat3.matches()) {
                final int nbGroups = Integer.parseInt(mat3.group(1));
                final int nbProfiles = Integer.parseInt(mat3.group(2));
                result.add(new InputFileDescr(currentIndex, currentTitle, currentName, currentType,
                    currentFormat, nbGroups, nbProfiles));
            }
            // The separator ends the list and is consumed here.
            if (line.matches(" -{131}"))
                more = false;
        }
        return result;
    }

    private static Table parseTable(LineNumberReader r, int nbApplications, int nbExperiments)
        throws IOException, SensitivityFormatException {
        // Numbers must be unsigned plain decimals; a sign or exponent makes the line not match.
        // The name group in patValLine is lazy so surrounding blanks are not captured.
        final Pattern patAppLine = Pattern
            .compile(" application # *(\\d+) *(.*) has (\\d+) .* values >=  ([0-9.]+)");
        final Pattern patValLine = Pattern.compile(" *(\\d+) *(.*?) *([0-9.]+) *\\+/- *([0-9.]+)");
        final double[][] values = new double[nbApplications][nbExperiments];
        final double[][] stddev = new double[nbApplications][nbExperiments];
        int appIndex = -1;
        boolean more = true;
        while (more) {
            final String line = r.readLine();
            if (line == null)
                throw new SensitivityFormatException("Unexpected EOF when parsing Table");

            Matcher matAppLine = patAppLine.matcher(line);
            if (matAppLine.matches()) {
                // The file numbers applications from 1. Value lines must follow an application
                // line. An index of 0 or one above nbApplications raises
                // ArrayIndexOutOfBoundsException.
                appIndex = Integer.parseInt(matAppLine.group(1)) - 1;
            }
            Matcher matValLine = patValLine.matcher(line);
            if (matValLine.matches()) {
                // Experiments are numbered from 1 as well and must not exceed nbExperiments.
                final int expIndex = Integer.parseInt(matValLine.group(1)) - 1;
                values[appIndex][expIndex] = Double.parseDouble(matValLine.group(3));
                stddev[appIndex][expIndex] = Double.parseDouble(matValLine.group(4));
            }
            // The table ends at a line of exactly 30 or exactly 65 dashes, each possibly indented.
            if (line.matches(" *-{30}"))
                more = false;
            if (line.matches(" *-{65}"))
                more = false;
        }
        return new Table(values, stddev);
    }

}
