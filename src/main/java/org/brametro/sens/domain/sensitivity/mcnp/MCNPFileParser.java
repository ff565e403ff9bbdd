package org.brametro.sens.domain.sensitivity.mcnp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.brametro.sens.domain.ParserSupport;
import org.brametro.sens.domain.sensitivity.SensitivityFormatException;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFile;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DWriter;
import org.brametro.tools.FileToolbox;
import org.brametro.tools.StringToolbox;

/**
 * Parser of MCNP output files.
 */
public class MCNPFileParser extends ParserSupport {

  /**
   * The logger
   */
  final private static Logger logger = Logger.getLogger( MCNPFileParser.class );

  /**
   * 
   * @param file
   * @return parsed data
   * @throws IOException
   * @throws SensitivityFormatException
   */
  public static Tsunami3DFile parse( File file ) throws IOException, SensitivityFormatException {
    InputStream input = null;
    try {
      input = FileToolbox.open( file );
      return parse( input );
    }
    finally {
      // The stream is closed even when parsing throws.
      if( input != null ) {
        input.close();
      }
    }
  }

  /**
   * 
   * @param in
   * @return parsed data
   * @throws IOException
   * @throws SensitivityFormatException
   */
  public static Tsunami3DFile parse( InputStream in ) throws IOException, SensitivityFormatException {

    final long t0 = System.nanoTime();

    // Object that will be returned
    final Tsunami3DFile result = new Tsunami3DFile();

    // Reader that will be used
    LineNumberReader reader = new LineNumberReader( new InputStreamReader( in, StandardCharsets.ISO_8859_1 ) );

    try {
      // Start on the first line, which is the title of the model
      result.setTitle( StringToolbox.cutLong( checkedReadLine( reader ).trim(), 80, null ) );

      // Find k-eff line
      String line = skipUntilFind( reader, MCNPProperties.KEFF_MATCH );
      // k-eff and its uncertainty are read from fixed columns. A shorter line raises
      // IndexOutOfBoundsException, which is reported as a format error below.
      result.setKeff( Double.parseDouble( line.substring( 73, 80 ).trim() ) );
      result.setDeltaKeff( Double.parseDouble( line.substring( 122, 128 ).trim() ) );
      // Parse profiles
      parseProfiles( result, reader );
    }
    catch( IndexOutOfBoundsException ex ) {
      // getLineNumber gives the count of lines read so far. The text appended is the next line,
      // because readLine advances the reader.
      throw new SensitivityFormatException( "Cannot parse line " + reader.getLineNumber() + "|" + reader.readLine(), ex );
    }
    catch( NumberFormatException ex ) {
      throw new SensitivityFormatException( "Cannot parse line " + reader.getLineNumber() + "|" + reader.readLine(), ex );
    }

    final long t1 = System.nanoTime();

    if( logger.isDebugEnabled() ) {
      logger.debug( String.format( "parse: %9.3f ms", (t1 - t0) / 1.0e6 ) );
    }

    return result;
  }

  /**
   * Parse MCNP profiles (both Sen and Ang)
   * 
   * @param result
   * @param reader
   * @throws IOException
   * @throws SensitivityFormatException
   */
  private static void parseProfiles( Tsunami3DFile result, LineNumberReader reader ) throws IOException, SensitivityFormatException {

    // The number of neutron energy groups
    Integer nbNeutronGroups = null;

    // The number of cosine bins
    Integer nbCosBins = null;

    // Starting from an empty string makes the first header search read from the stream, because an
    // empty line is never a header.
    String line = "";

    // find the next profile header. Curent line is set to starting line as it already looked at is
    // if no profile header returned null
    while( ( line = skipUntilNextProfileHeader( reader, line ) ) != null ) {

      // Process current line to sort out ZAID strings and infer reaction string
      String[] fields = line.trim().split( " +" );
      // The ZAID is the digits before the first dot. Example: "92235.80c" gives 92235, which maps
      // to "<symbol>-235".
      final String zaidStr = fields[0].split( "\\." )[0];
      int zaidInt;
      String isotopeName;

      try {
        zaidInt = Integer.parseInt( zaidStr );
        isotopeName = MCNPProperties.mcnpToScaleIsotope( zaidInt );
      }
      catch( NumberFormatException ex ) {
        throw new SensitivityFormatException( "Unexpected ZAID : [" + zaidStr + "]" );
      }

      // All fields after the ZAID are joined, so multi-word reactions such as "total + nu" can be
      // canonicalized as one key.
      String reactionStr = obtainReaction( fields );

      // is the reaction angular or energetic
      if( reactionStr.contains( MCNPProperties.ANG_REACTION_MATCH ) ) {
        // Angular sensitivity
        MCNPSens angMCNPSens = parseAng( reader, nbNeutronGroups, nbCosBins );
        // the tentative next header
        line = angMCNPSens.getLine();

        // The energy list holds the lowest bound plus one upper bound per group, hence the -1.
        // Once this is set, every later profile must have the same group count or parsing throws.
        if( nbNeutronGroups == null ) {
          // If this is the first Ang profile we alolate the number of groups
          nbNeutronGroups = angMCNPSens.getEValues().size() - 1;
        }

        if( nbCosBins == null ) {
          // If this is the first Ang profile we alolate the number of cosine bins
          nbCosBins = angMCNPSens.getCosValues().size() - 1;
        }

        // extract all profiles from Ang profile object and add them to profileList
        for( int iCosBin = 0; iCosBin < nbCosBins; iCosBin++ ) {

          List<Double> sensList = new ArrayList<>( nbNeutronGroups );
          List<Double> deltaList = new ArrayList<>( nbNeutronGroups );

          // Reverse index over the cosine bins
          final int iCosBinRev = nbCosBins - iCosBin - 1;

          for( int iGroup = 0; iGroup < nbNeutronGroups; iGroup++ ) {
            // Both lists were reversed as a whole in parseAng, so the energy order and the cosine
            // order inside each group are reversed. Indexing with iCosBinRev restores the cosine
            // order and keeps energies descending. Example with 2 groups and 3 bins: the reversed
            // list is g1c2,g1c1,g1c0,g0c2,g0c1,g0c0, and iGroup 0 with iCosBin 0 reads index 2,
            // which is g1c0.
            sensList.add( angMCNPSens.getSensitivities().get( iGroup * nbCosBins + iCosBinRev ) );
            deltaList.add( angMCNPSens.getDeltaSensitivities().get( iGroup * nbCosBins + iCosBinRev ) );
          }

          // Every per-bin profile shares the group's energy and cosine bound lists. Only the
          // sensitivities and deltas are per bin.
          MCNPSens mcnpSens = new MCNPSens( sensList, deltaList, angMCNPSens.getEValues(), angMCNPSens.getCosValues(), line );
          // add resu to profiles list
          addReaction( result, isotopeName, zaidInt, reactionStr, iCosBin, mcnpSens );
        }
      }
      else {
        // Energetic sensitivity
        // find energy range (MeV) "sensitivity rel. unc."
        skipUntilFind( reader, MCNPProperties.SEN_HEADER );
        skipBlankLines( reader, 1 );

        // parseSen
        final MCNPSens mcnpSens = parseSens( reader, nbNeutronGroups );
        // the tentative next header
        line = mcnpSens.getLine();

        if( nbNeutronGroups == null ) {
          // If this is the first Sen profile we alolate the number of groups
          nbNeutronGroups = mcnpSens.getEValues().size() - 1;
        }
        // add it to profiles list
        addReaction( result, isotopeName, zaidInt, reactionStr, null, mcnpSens );
      }

    }
  }

  /**
   * Concatenate the fields of the current line from index 1
   * 
   * @param fields
   * @return a String representing the reaction
   */
  private static String obtainReaction( String[] fields ) {
    StringBuilder reactionBuf = new StringBuilder();
    // Fields are joined with single spaces whatever the original spacing was. Any trailing field
    // on the header is included.
    for( int i = 1; i < fields.length; i++ ) {
      if( i != 1 ) {
        reactionBuf.append( ' ' );
      }
      reactionBuf.append( fields[i] );
    }

    return MCNPProperties.canonicalizeReaction( reactionBuf.toString() );
  }

  /**
   * @param result
   * @param isotopeName
   * @param zaidInt
   * @param reactionStr
   * @param cosBinIdx
   * @param mcnpSens
   */
  private static void addReaction( Tsunami3DFile result, String isotopeName, int zaidInt, String reactionStr, Integer cosBinIdx, MCNPSens mcnpSens ) {

    // compose reaction ID and other attributes
    final String reactionId;
    final int unitId = 0;
    final String unitComment;
    if( cosBinIdx != null ) {
      reactionId = reactionStr + StringToolbox.rightJustisfy( cosBinIdx.toString(), 2, '0' );
      // Bounds at cosBinIdx and cosBinIdx+1 are used, so cosValues must hold one more entry than
      // there are bins.
      unitComment = "Cos [" + mcnpSens.getCosValues().get( cosBinIdx ) + ", " + mcnpSens.getCosValues().get( cosBinIdx + 1 ) + "]";
    }
    else {
      reactionId = reactionStr;
      unitComment = null;
    }

    Tsunami3DFile.ProfileId profileId = new Tsunami3DFile.ProfileId( isotopeName, reactionId, unitId, 0 );
    Tsunami3DFile.Profile profile = new Tsunami3DFile.Profile( profileId );

    Tsunami3DFile.ProfileIntegratedCoeffs integratedCoeffs = calculateIntegratedCoef( mcnpSens );

    profile.setIntegratedCoeffs( integratedCoeffs );
    // write details
    Integer mt = MCNPProperties.getMcnpToScaleReactionsMap().get( reactionStr );
    Tsunami3DFile.ProfileDetails profileDetails = new Tsunami3DFile.ProfileDetails( zaidInt, mt, unitComment, 0d, 0, 0 );
    profile.setDetails( profileDetails );
    // write data
    profile.setSensitivitiesAndDelta( convertToArray( mcnpSens.getSensitivities() ), convertToArray( mcnpSens.getDeltaSensitivities() ) );

    // add profile to result
    result.addProfile( profile );

    // energy set if first encountered
    if( result.getEValues() == null ) {
      // The energy grid comes from the first profile only. Later profiles are held to the same
      // group count, but their bound values are not compared.
      result.setEValues( convertToArray( mcnpSens.getEValues() ) );
    }
  }

  /**
   * Parse a MCNP file in a ANG format group
   * 
   * @param reader
   *          the reader currently at the ANG reaction line
   * @param nbNeutronGroups
   * @param nbCosBins
   * @return a parsed ANG object
   * @throws IOException
   * @throws SensitivityFormatException
   */
  private static MCNPSens parseAng( LineNumberReader reader, Integer nbNeutronGroups, Integer nbCosBins ) throws IOException, SensitivityFormatException {

    List<Double> tmpSen = new ArrayList<>();
    List<Double> tmpDel = new ArrayList<>();

    List<Double> eValues = new ArrayList<>();
    List<Double> angValues = new ArrayList<>();

    // Energy lowest bound
    eValues.add( MCNPProperties.LOWEST_ENERGY_VALUE );

    // The reader stops on the first "incident energy range:" line. The loop processes that line
    // without reading another.
    String line = skipUntilFind( reader, MCNPProperties.ANG_ENERGY_LINE );

    //Counter for neutrone groups and energy bounds
    int iGroup = 0;
    while( true ) {

      // if not first energy group go to next line. Note that current line has been validated in previous loop
      if( iGroup != 0 ) {
        line = checkedReadLine( reader );
      }

      // The first line that is not an incident-energy line ends the section. It is returned as the
      // candidate next header.
      if( isEndOfAngSection( line, iGroup, nbNeutronGroups ) ) {
        break;
      }

      // Fields 0-2 are the words of the label, so field 3 is the lower bound and field 4 is the
      // upper bound.
      String[] fields = line.trim().split( " +" );

      // Upper energy bound of the incident group, scaled by 1e6
      eValues.add( 1e6 * Double.parseDouble( fields[4] ) );

      // go at "outgoing energy range:" line
      line = checkedReadLine( reader );
      // Every incident group must be followed directly by its outgoing energy line, or the layout
      // is rejected.
      if( !line.trim().startsWith( MCNPProperties.ANG_OUTGOING_ENERGY_LINE ) ) {
        throw new SensitivityFormatException( "Expected substring not found in line" );
      }

      skipBlankLines( reader, 1 );
      // skip "scatter"
      skipHeader( reader, MCNPProperties.ANG_HEADER_1 );
      // skip "cosine range            sensitivity   rel. unc."
      skipHeader( reader, MCNPProperties.ANG_HEADER_2 );
      skipBlankLines( reader, 1 );

      // counter for angular bins
      int angCount = 0;
      // Cosine lines are read until a blank line ends the current incident group.
      while( ( line = readNextAngLine( reader, angCount, nbCosBins ) ) != null ) {

        fields = line.trim().split( " +" );
        double sens = Double.parseDouble( fields[2] );
        // The relative uncertainty is a percentage of the sensitivity and is stored as an absolute
        // value with the sensitivity's sign. Example: 0.05 at 16.6% gives 0.0083.
        double unc = Double.parseDouble( fields[3] ) * sens / 100.0;

        tmpSen.add( sens );
        tmpDel.add( unc );

        // if not first energy group we already have angvalues set
        if( iGroup == 0 ) {

          // if first ang we want lower and upper bound
          if( angCount == 0 ) {
            // Cosine bounds are recorded from the first energy group only. Later groups must have
            // the same number of bins, but their bound values are not compared.
            angValues.add( Double.parseDouble( fields[0] ) );
          }
          angValues.add( Double.parseDouble( fields[1] ) );
        }

        angCount++;
      }
      if( iGroup == 0 ) {
        // Only the first group fixes the bin count. After that, readNextAngLine rejects groups
        // with a different count. This parameter is a local copy, so the caller derives its own
        // value from angValues.
        nbCosBins = angValues.size() - 1;
      }

      iGroup++;
    }

    // reverse order to compy with Scale format
    Collections.reverse( eValues );
    // This reverses the flat group-major list, so each group's cosine bins also come out
    // backwards. parseProfiles relies on exactly this layout when it picks values with iCosBinRev.
    // angValues is not reversed, so cosine bin i still spans angValues[i] and angValues[i+1].
    Collections.reverse( tmpSen );
    Collections.reverse( tmpDel );

    return new MCNPSens( tmpSen, tmpDel, eValues, angValues, line );
  }

  /**
   * Check if the line to parse is an angular line that corresponds to one profile (e.g.
   * 1.0000E+00 1.0000E-01 5.30138E-02 5.11877E-02 16.60 97.1 98.1) or if it is the end of an angular
   * section
   * 
   * @param reader
   *          the reader to read the line from
   * @param angCount
   *          the number of profiles already parsed. used to throw exception
   * @param nbCosBins
   *          the number of profiles previously parsed. could be null
   * @return the line, or null at the end of the angular section
   * @throws SensitivityFormatException
   * @throws IOException
   */
  private static String readNextAngLine( LineNumberReader reader, int angCount, Integer nbCosBins ) throws SensitivityFormatException, IOException {
    // A blank line closes the group only if the bin count matches the earlier groups. A null count
    // accepts any number of bins.
    String line = checkedReadLine( reader );

    // if empty we're at the end of this incident energy group
    if( line.trim().isEmpty() ) {
      // if valid bins number
      if( nbCosBins == null || angCount == nbCosBins ) {
        // parsing done for this neutrone group, return null
        return null;
      }

      throw new SensitivityFormatException( "Angular bounds number [" + angCount + "] is different to previous profiles [" + nbCosBins + "]" );
    }

    if( nbCosBins == null || angCount < nbCosBins ) {
      return line;
    }

    throw new SensitivityFormatException( "Angular bounds number [" + (angCount + 1) + "] is different to previous profiles [" + nbCosBins + "]" );
  }

  /**
   * Check if the line to parse is an ang line that correspond to one profile (e.g. Incident energy
   * range: 5.75439E-07 1.00000E-06 4.103-7) or if its end of an Ang section
   * 
   * @param line
   *          the line to read
   * @param iGroup
   *          the number of profiles already parsed. used to throw exception
   * @param nbNeutronGroups
   *          the number of profiles previously parsed. could be null
   * @return
   * @throws SensitivityFormatException
   */
  private static boolean isEndOfAngSection( String line, int iGroup, Integer nbNeutronGroups ) throws SensitivityFormatException {
    // A non-incident line ends the section only if the group count matches the earlier profiles. A
    // null count accepts any number of groups.
    if( !line .trim().startsWith( MCNPProperties.ANG_ENERGY_LINE)){
      if( nbNeutronGroups == null || iGroup == nbNeutronGroups ) {

        return true;
      }
      throw new SensitivityFormatException( "Energy bounds number [" + iGroup + "] is different to previous profiles [" + nbNeutronGroups + "]" );
    }

    if( nbNeutronGroups == null || iGroup < nbNeutronGroups ) {
      return false;
    }
    throw new SensitivityFormatException( "Energy bounds number [" + (iGroup + 1) + "] is different to previous profiles [" + nbNeutronGroups + "]" );
  }

  /**
   * Parse a MCNP file in a SEN format group
   * 
   * @param reader
   *          the reader currently at the first SEN data line
   * @param nbNeutronGroups
   * @return a parsed SEN object
   * @throws IOException
   * @throws SensitivityFormatException
   */
  private static MCNPSens parseSens( LineNumberReader reader, Integer nbNeutronGroups ) throws IOException, SensitivityFormatException {

    List<Double> sensList = new ArrayList<>();
    List<Double> deltaList = new ArrayList<>();
    List<Double> eValues = new ArrayList<>();

    eValues.add( MCNPProperties.LOWEST_ENERGY_VALUE );

    String line = checkedReadLine( reader );

    // Fixed-size buffer
    // fields of the lines to parse : 0-1 energy range (MeV), 2 sensitivity, 3 relative uncertainty (%)
    String[] fields = new String[4];

    int iGroup = 0;
    while( !isEndOfSensSection( line, iGroup, nbNeutronGroups ) ) {

      // Split the line, accepting exactly 4 fields
      StringTokenizer tokenizer = new StringTokenizer( line, " " );
      int iField = 0;
      while( tokenizer.hasMoreTokens() ) {
        // The check comes before the store, so a fifth token raises a format error instead of
        // overflowing the 4-slot buffer.
        if( iField > 3 ) {
          throw new SensitivityFormatException( "Expect 4 numerical fields at line #" + reader.getLineNumber() );
        }
        fields[iField++] = tokenizer.nextToken();
      }

      if( iField != 4 ) {
        throw new SensitivityFormatException( "Expect 4 numerical fields at line #" + reader.getLineNumber() );
      }

      // Field 1 is the upper bound of the group, scaled by 1e6 in the same way as the angular
      // bounds.
      eValues.add( 1e6 * Double.parseDouble( fields[1] ) );

      if( iGroup > 0 && eValues.get( iGroup + 1 ) <= eValues.get( iGroup ) ) {
        throw new SensitivityFormatException( "Energy bounds not ordered at line #" + reader.getLineNumber() );
      }

      sensList.add( Double.parseDouble( fields[2] ) );
      // The relative uncertainty is a percentage of the sensitivity and is converted to an
      // absolute value, e.g. 0.05 at 10% gives 0.005.
      deltaList.add( Double.parseDouble( fields[3] ) * sensList.get( iGroup ) / 100.0 );

      line = checkedReadLine( reader );
      iGroup++;
    }

    // reverse order to comply with Scale format
    Collections.reverse( sensList );
    Collections.reverse( deltaList );
    // Energies end up in descending order, matching the reversed sensitivities.
    Collections.reverse( eValues );

    return new MCNPSens( sensList, deltaList, eValues, null, line );
  }

  /**
   * Check if the line to parse is an energy line that correspond to one profile or if its end of a
   * Sen section.
   * 
   * @param line
   *          the line to read
   * @param iGroup
   *          the number of profiles already parsed. used to throw exception
   * @param nbNeutronGroups
   *          the number of profiles previously parsed. could be null
   * @return
   * @throws SensitivityFormatException
   */
  private static boolean isEndOfSensSection( String line, int iGroup, Integer nbNeutronGroups ) throws SensitivityFormatException {
    // A blank line ends the section only if the group count matches the earlier profiles. A null
    // count accepts any number of groups.
    if( line.trim().isEmpty() ) {
      if( nbNeutronGroups == null || iGroup == nbNeutronGroups ) {

        return true;
      }
      throw new SensitivityFormatException( "Energy bounds number [" + iGroup + "] is different to previous profiles [" + nbNeutronGroups + "]" );
    }

    if( nbNeutronGroups == null || iGroup < nbNeutronGroups ) {
      return false;
    }
    throw new SensitivityFormatException( "Energy bounds number [" + (iGroup + 1) + "] is different to previous profiles [" + nbNeutronGroups + "]" );
  }

  /**
   * Integrate the sensitivity coefficients and uncertainties
   * 
   * @param mcnpSens
   * @return the integrated coefficients
   */
  private static Tsunami3DFile.ProfileIntegratedCoeffs calculateIntegratedCoef( MCNPSens mcnpSens ) {
    double sensVal = 0;
    double sensValPos = 0;
    double sensValNeg = 0;

    double sumDeltaVal = 0;
    double sumDeltaValPos = 0;
    double sumDeltaValNeg = 0;

    final int nbGroups = mcnpSens.getSensitivities().size();
    for( int i = 0; i < nbGroups; i++ ) {
      double sens = mcnpSens.getSensitivities().get( i );
      double unc = mcnpSens.getDeltaSensitivities().get( i );
      double unc2 = unc * unc;
      // Whole profile
      sensVal += sens;
      sumDeltaVal += unc2;
      // Case of positive terms
      if( sens >= 0 ) {
        sensValPos += sens;
        sumDeltaValPos += unc2;
      }
      else {
        sensValNeg += sens;
        sumDeltaValNeg += unc2;
      }
    }

    // Group uncertainties are combined as a root sum of squares, which treats the groups as
    // independent. Example: 0.03 and 0.04 give 0.05. Signs do not matter because the terms are
    // squared.
    final double deltaVal = Math.sqrt( sumDeltaVal );
    final double deltaValPos = Math.sqrt( sumDeltaValPos );
    final double deltaValNeg = Math.sqrt( sumDeltaValNeg );

    // absolute sensitivity and oscillating part
    final double abSenVal = sensValPos - sensValNeg;
    // The oscillating part is the sum of the terms whose sign is opposite to the total. Example:
    // terms 0.2 and -0.05 give a total of 0.15, an absolute sum of 0.25 and an oscillating part of
    // -0.05.
    final double osc = sensVal < 0 ? sensValPos : sensValNeg;
    final double oscUnc = sensVal < 0 ? deltaValPos : deltaValNeg;

    return new Tsunami3DFile.ProfileIntegratedCoeffs( sensVal, deltaVal, abSenVal, osc, oscUnc );
  }

  /**
   * Read all line until the next profile header or the end-of-data string
   * 
   * @param reader
   * @param currentLine
   * @return the line if profile header, null at the end of data
   * @throws SensitivityFormatException
   *           if EOF
   * @throws IOException
   */
  private static String skipUntilNextProfileHeader( LineNumberReader reader, String currentLine ) throws SensitivityFormatException, IOException {

    // The line that ended the previous profile may already be the next header, so it is checked
    // before anything else is read.
    if( isProfileHeader( currentLine ) ) {
      return currentLine;
    }

    String line;
    while( ( line = reader.readLine() ) != null ) {
      // The end-of-data marker is tested before the header check. Reaching end of file without
      // this marker is a format error.
      if( line.trim().startsWith( MCNPProperties.END_OF_DATA_MATCH ) ) {
        // Found end of data, return null
        return null;
      }

      if( isProfileHeader( line ) ) {
        return line;
      }
    }
    throw new SensitivityFormatException( "Encountered end of file while searching the next profile header" );
  }

  /**
   * A profile header line looks like: &lt;zaid&gt;.&lt;suffix&gt; &lt;reaction&gt; [...], with 2 to 4 fields
   * 
   * @param line
   *          the current line
   * @return true is parameter line is of that format, false otherwise
   */
  private static boolean isProfileHeader( String line ) {
    String[] fields = line.trim().split( " +" );

    // Profile header should be compound as <number>.?? <string> [<string>] [<number>]
    if( fields.length < 2 || fields.length > 4 ) {
      return false;
    }

    if( !fields[0].contains( "." ) ) {
      return false;
    }

    // A numeric second field, as in data lines such as "1.0E-07 1.0E-06 0.05 10.0", means the line
    // is not a header.
    if( fields[1].contains( "." ) ) {
      return false;
    }

    String zaidStr = fields[0].split( "\\." )[0];
    // The part before the first dot must be all digits. Headers whose first field has letters
    // before the dot are therefore not taken as profile headers.
    if( zaidStr.matches( "[0-9]+" ) ) {
      return true;
    }

    return false;
  }

  private static double[] convertToArray( List<Double> doubleList ) {
    double[] ret = new double[doubleList.size()];
    int iRet = 0;
    for( Double d : doubleList ) {
      ret[iRet++] = d;
    }
    return ret;
  }

  /**
   * Main just for tests
   * 
   * @param args
   */
  public static void main( String[] args ) {
    try {
      for( int i = 1; i <= 5; i++ ) {
        File file = new File( "C:\\Eclipse6.0\\workspace\\zzzTest\\src\\mcnp\\output\\out" + i + ".out" );
        File sensFile = new File( "C:\\Eclipse6.0\\workspace\\zzzTest\\src\\mcnp\\JavaParserNew\\test_sens" + i + ".sens" );
        System.out.println( "Parsing " + file.getAbsolutePath() + " to " + sensFile.getAbsolutePath() );
        Tsunami3DFile out = parse( file );
        Tsunami3DWriter.write( sensFile, out, sensFile.getName() );
        System.out.println( out.getKeff() + " keff +/" + out.getDeltaKeff() );
        System.out.println( out.getProfiles( false ).size() + " profiles" );
        System.out.println();
      }
    }
    catch( IOException e ) {
      e.printStackTrace();
    }
    catch( SensitivityFormatException e ) {
      e.printStackTrace();
    }
  }

}
