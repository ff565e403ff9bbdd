/*
 * Reads a TSUNAMI-IP text report line by line and builds a TsunamiIPOutput from it, using a small
 * state machine over Part. The main loop starts in UNKNOWN and changes state when it sees a
 * heading line. The parameter-table heading leads, after a dashed rule, to two input-file
 * description tables read one after the other: applications first, then experiments. Each
 * summary-table heading hands the shared reader to parseTable, which fills
 * application-by-experiment matrices sized from those two lists. Each sub-parser consumes lines up
 * to its closing rule and then returns control to the main loop.
 */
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

public class TsunamiIPOutputParser
{
    /** Encoding of the text files */
    public static final Charset CHARSET = StandardCharsets.ISO_8859_1;

    /**
     * States of the main loop: UNKNOWN scans for headings, and every other value says which
     * section the next line read belongs to.
     */
    private enum Part {UNKNOWN, PARAMETER_TABLE, APPLICATIONS_LIST, EXPERIMENTS_LIST, CK_SUMMARY_TABLE, ESUM_SUMMARY_TABLE, G_SUMMARY_TABLE}


    
    /**
     * Command-line check that parses one report and prints the application and experiment counts
     * and the c(k) matrix; read or format errors are printed as stack traces.
     */
    public static void main(String[] args)
    {
        try 
        {
            if (args.length != 1)
            {
                System.err.println("Usage: <TSUNAMI-IP file>");
                System.exit(-1);
            }
            
            File f=new File(args[0]);
            TsunamiIPOutput out=TsunamiIPOutputParser.parse(f);
            System.out.println(out.getApplications().size() + " applications");
            System.out.println(out.getExperiments().size() + " experiments");
            printTable(out.getCkTable().getValues());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (SensitivityFormatException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Prints one row per line, each value followed by a space; the builder is reused by resetting
     * its length for each row.
     */
    private static void printTable(double[][] v)
    {
        StringBuilder sb=new StringBuilder();
        for (int i=0;i<v.length;i++)
        {
            sb.setLength(0);
            for (int j=0;j<v[i].length;j++)
            {
                sb.append(v[i][j]).append(' ');
            }
            System.out.println(sb.toString());
        }
    }

    /**
     * Opens the file and delegates to the stream parser; the finally block closes the stream
     * whether parsing returns or throws.
     */
    public static  TsunamiIPOutput parse(File f) throws IOException, SensitivityFormatException {
        InputStream is=null;
        try {
            is=FileToolbox.open(f);
            return parse(is);
        } finally {
            if(is!=null) {
                is.close();
            }
        }
    }

    /**
     * The caller keeps ownership of the stream, which is not closed here. A section absent from
     * the report leaves its variable null, and that null is passed to the TsunamiIPOutput
     * constructor.
     */
    public static TsunamiIPOutput parse(InputStream is) throws IOException, SensitivityFormatException
    {
        List<InputFileDescr> applications=null;
        List<InputFileDescr> experiments=null;
        Table ckTable = null;
        Table esumTable = null;
        Table gTable = null;

        // The same LineNumberReader is handed to the sub-parsers, so the main loop resumes right
        // after the last line they consumed.
        LineNumberReader r=new LineNumberReader(new InputStreamReader(is, StandardCharsets.ISO_8859_1));
        Part currentPart=Part.UNKNOWN;
        String line;
        while ((line=r.readLine())!=null)
        {
            switch (currentPart)
            {
                case UNKNOWN:
                {
                    // Each heading is tested on its own; the regex headings allow only surrounding
                    // spaces, while the parameter heading may appear anywhere in the line.
                    if (line.indexOf("TSUNAMI-IP Parameter Table")>=0)
                    {
                        currentPart=Part.PARAMETER_TABLE;
                    }
                    if (line.matches(" *c\\(k\\) SUMMARY TABLE *"))
                    {
                        currentPart=Part.CK_SUMMARY_TABLE;
                    }
                    if (line.matches(" *E\\(sum\\) SUMMARY TABLE *"))
                    {
                        currentPart=Part.ESUM_SUMMARY_TABLE;
                    }
                    if (line.matches(" *G  SUMMARY TABLE *"))
                    {
                        currentPart=Part.G_SUMMARY_TABLE;
                    }
                    break;
                }
                case PARAMETER_TABLE:
                {
                    // A line made of one space and exactly 131 dashes closes the parameter table
                    // and opens the applications table.
                    if (line.matches(" -{131}"))
                    {
                        currentPart=Part.APPLICATIONS_LIST;
                    }
                    break;
                }
                case APPLICATIONS_LIST:
                {
                    // The line just read by the main loop is not passed on and so is skipped; the
                    // sub-parser then reads on up to the next 131-dash rule, after which the
                    // experiments table is expected.
                    applications=parseInputFileDescrTable(r);
                    currentPart=Part.EXPERIMENTS_LIST;
                    break;
                }
                case EXPERIMENTS_LIST:
                {
                    experiments=parseInputFileDescrTable(r);
                    currentPart=Part.UNKNOWN;
                    break;
                }
                case CK_SUMMARY_TABLE:
                {
                    // Matrix dimensions come from the description counts collected earlier; the
                    // heading line is already consumed, so parseTable starts at the line after it.
                    ckTable=parseTable(r, applications.size(), experiments.size());
                    currentPart=Part.UNKNOWN;
                    break;
                }
                case ESUM_SUMMARY_TABLE:
                {
                    esumTable=parseTable(r, applications.size(), experiments.size());
                    currentPart=Part.UNKNOWN;
                    break;
                }
                case G_SUMMARY_TABLE:
                {
                    gTable=parseTable(r, applications.size(), experiments.size());
                    currentPart=Part.UNKNOWN;
                    break;
                }
            }
        }
        return new TsunamiIPOutput(applications, experiments, ckTable, esumTable, gTable);
    }
    
    /**
     * Parse input file table for applications or experiments
     * @param r reader
     * @return a list of InputFileDescr
     * @throws IOException
     * @throws SensitivityFormatException
     */
    private static List<InputFileDescr> parseInputFileDescrTable(LineNumberReader r) throws IOException, SensitivityFormatException
    {
        // Each description spans three lines: index and title, then name, type and format, then
        // group and profile counts.
        Pattern patInputFileDescrLine1=Pattern.compile(" \\| *(\\d+) *Title: (.*?) *\\|");
        Pattern patInputFileDescrLine2=Pattern.compile(" \\| *Name: (.*), Type: (.*), Format: (.*?) *\\|");
        Pattern patInputFileDescrLine3=Pattern.compile(" \\| *(\\d+) groups, (\\d+) Sensitivity profiles *\\|");
        
        List<InputFileDescr> result=new ArrayList<InputFileDescr>();
        
        // Values from the first two lines are carried across iterations and combined only when a
        // counts line matches, so one entry is added per counts line.
        int currentIndex=-1;
        String currentTitle=null;
        String currentName=null;
        String currentType=null;
        String currentFormat=null;

        boolean more=true;
        
        while (more)
        {
            String line=r.readLine();
            // Running out of lines before the closing rule is a format error rather than a partial
            // result.
            if (line==null) throw new SensitivityFormatException("Unexpected EOF when parsing Inputs table");
            
            Matcher mat1=patInputFileDescrLine1.matcher(line);
            if (mat1.matches())
            {
                currentIndex=Integer.parseInt(mat1.group(1));
                currentTitle=mat1.group(2);
            }
            
            Matcher mat2=patInputFileDescrLine2.matcher(line);
            if (mat2.matches())
            {
                currentName=mat2.group(1);
                currentType=mat2.group(2);
                currentFormat=mat2.group(3);
            }
            
            Matcher mat3=patInputFileDescrLine3.matcher(line);
            if (mat3.matches())
            {
                int nbGroups=Integer.parseInt(mat3.group(1));
                int nbProfiles=Integer.parseInt(mat3.group(2));
                result.add(new InputFileDescr(currentIndex, currentTitle, currentName, currentType, currentFormat, nbGroups, nbProfiles));
            }
            
            // The closing rule is consumed here, so the caller's next read is the line after it.
            if (line.matches(" -{131}"))
            {
                more=false;
            }
        }
        
        return result;
    }
    
     
    private static Table parseTable(LineNumberReader r, int nbApplications, int nbExperiments) throws IOException, SensitivityFormatException
    {
        // An application line such as " application #  3 name has 12 x values >=  0.80" selects
        // the row that the value lines after it fill.
        Pattern patAppLine=Pattern.compile(" application # *(\\d+) *(.*) has (\\d+) .* values >=  ([0-9.]+)");
        Pattern patValLine=Pattern.compile(" *(\\d+) *(.*?) *([0-9.]+) *\\+/- *([0-9.]+)");

        // Both matrices start at zero, so a cell without a matching value line stays 0.0.
        double[][] values=new double[nbApplications][nbExperiments];
        double[][] stddev=new double[nbApplications][nbExperiments];
        
        int appIndex=-1;
        boolean more=true;
        while (more)
        {
            String line=r.readLine();
            if (line==null) throw new SensitivityFormatException("Unexpected EOF when parsing Table");
            
            Matcher matAppLine=patAppLine.matcher(line);
            if (matAppLine.matches())
            {
                // Report numbering starts at 1, so application #3 becomes row index 2.
                appIndex=Integer.parseInt(matAppLine.group(1))-1;
            }
            
            Matcher matValLine=patValLine.matcher(line);
            if (matValLine.matches())
            {
                // For example, "   4  exp   0.9123 +/- 0.0010" stores 0.9123 in values[2][3] and
                // 0.0010 in stddev[2][3] when the current application is #3.
                int expIndex=Integer.parseInt(matValLine.group(1))-1;
                values[appIndex][expIndex]=Double.parseDouble(matValLine.group(3));
                stddev[appIndex][expIndex]=Double.parseDouble(matValLine.group(4));
            }
            
            // The table ends at a rule of exactly 30 or exactly 65 dashes, with optional leading
            // spaces; that rule line is consumed.
            if (line.matches(" *-{30}")) more=false;
            if (line.matches(" *-{65}")) more=false;
        }

       return new Table(values, stddev);
    }
    

}
