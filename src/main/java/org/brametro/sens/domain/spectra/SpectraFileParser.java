/*
 * Parses a space-separated spectra text file into a SpectraFile made of column identifiers and one
 * Group per data row. The stream parser trims and uppercases each line and finds a header starting
 * with GRP and E-UP, whose remaining tokens name the columns. It then turns every later line with
 * the matching token count into a Group holding a group number, an E-UP value and one value per
 * column. The file overload opens and closes the stream around this, and main runs it from the
 * command line.
 */
package org.brametro.sens.domain.spectra;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SpectraFileParser
{
    /** Encoding of the text files */
    public static final Charset CHARSET = StandardCharsets.ISO_8859_1;

    /**
     * Only static methods are offered, so instances are not created.
     */
    private SpectraFileParser() {}
    
    /**
     * The finally block closes the file stream whether parsing returns or throws.
     */
    public static SpectraFile parse(File f) throws IOException, SpectraFormatException
    {
        FileInputStream fis=null;
        try
        {
            fis=new FileInputStream(f);
            return SpectraFileParser.parse(fis);
        }
        finally
        {
            if (fis!=null) fis.close();
        }
    }
    
    /**
     * The stream is not closed here; the caller owns it.
     */
    public static SpectraFile parse(InputStream is) throws IOException, SpectraFormatException
    {
        List<String> columnIds=new ArrayList<String>();
        List<SpectraFile.Group> groups=new ArrayList<SpectraFile.Group>();
        
        LineNumberReader r=new LineNumberReader(new BufferedReader(new InputStreamReader(is,
                StandardCharsets.ISO_8859_1)));
        
        try {
            boolean headerParsed=false;
            String line;
            while ((line=r.readLine())!=null)
            {
                // Uppercasing makes the header match case-insensitive, so "Grp E-Up" is accepted,
                // and column ids are stored in upper case.
                line=line.trim().toUpperCase();
                if (line.length() <= 0) continue;

                // Only runs of spaces separate tokens; a tab is kept inside a token.
                String[] tokens=line.split(" +");
                
                // Parse header line (the first non-empty line starting with "GRP")
                if (!headerParsed)
                {
                    // More than two tokens are needed, so the header must name at least one
                    // column; lines before the header are ignored.
                    if (tokens.length>2 && "GRP".equals(tokens[0]))
                    {
                        // we found the header line : check second token to ensure it's ok
                        if (!"E-UP".equals(tokens[1])) throw new SpectraFormatException("Cannot parse header line : second token must be  \"E-Up\"");
                        
                        for (int i=2;i<tokens.length;i++)
                        {
                            columnIds.add(tokens[i]);
                        }
                        headerParsed=true;
                    }
                }
                else
                {
                    if ("TOTAL".equals(tokens[0])) continue;
                    // Lines with any other token count are skipped silently; with three columns a
                    // data line needs exactly five tokens.
                    if (tokens.length!=2+columnIds.size()) continue;
                    
                    int groupNumber=Integer.parseInt(tokens[0]);
                    double eUp=Double.parseDouble(tokens[1]);
                    SpectraFile.Group grp=new SpectraFile.Group(groupNumber, eUp, columnIds.size());
                    
                    for (int iColumn=0; iColumn<columnIds.size();iColumn++)
                    {
                        double val=Double.parseDouble(tokens[2+iColumn]);
                        grp.setColumnValue(iColumn, val);
                    }
                    groups.add(grp);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // The reported number is that of the last line read, which is the line that failed.
            throw new SpectraFormatException("Cannot parse line " + r.getLineNumber(), e);
        } catch (NumberFormatException e) {
            throw new SpectraFormatException("Cannot parse line " + r.getLineNumber(), e);
        }
        
        // A missing header or a file with no data rows both end here.
        if (groups.isEmpty()) throw new SpectraFormatException("Bad format: unable to find any group");
        
        return new SpectraFile(columnIds, groups);
    }
    
    /**
     * Every Throwable is caught and printed to standard error.
     */
    public static void main(String[] args)
    {
        try 
        {
            if (args.length != 1)
            {
                System.err.println("Usage: <spectra file>");
                System.exit(-1);
            }
            
            File f=new File(args[0]);
            SpectraFile spectra=parse(f);
            System.out.println(spectra.getGroups().size() + " groups");
        }  catch (Throwable t) {
            t.printStackTrace(System.err);
        }
    }    
}
