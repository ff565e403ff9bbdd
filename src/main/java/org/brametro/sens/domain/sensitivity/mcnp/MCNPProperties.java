package org.brametro.sens.domain.sensitivity.mcnp;

import java.util.HashMap;
import java.util.Map;

import org.brametro.handbook.domain.Isotope;

/**
 * MCNP sensitivity profile constants.
 */
public class MCNPProperties {

  /**
   * Lowest energy bound
   */  
  protected static final double LOWEST_ENERGY_VALUE = 1e-5;
  
  /**
   * The end of data section
   */
  protected static final String END_OF_DATA_MATCH = "run terminated when";
  /**
   * Pattern for the line containing K value
   */
  protected static final String KEFF_MATCH = "| the final estimated combined collision/absorption/track-length keff = ";

  /**
   * Pattern for the column headers to Energetic sensitivities
   */
  protected static final String SEN_HEADER = "energy range (MeV)         sensitivity   rel. unc.";

  /**
   * Pattern to identify the Angular sentivity coefficient for each profile
   */
  protected static final String ANG_REACTION_MATCH = "_bin";

  /**
   * Pattern to identify a line containing cosine group numbe
   */
  protected static final String ANG_GROUPS_MATCH = "COS=";
  
  /**
   * These markers are compared against the start of trimmed lines.
   */
  protected static final String ANG_ENERGY_LINE = "incident energy range:";
  
  protected static final String ANG_OUTGOING_ENERGY_LINE = "outgoing energy range:";
  
  protected static final String ANG_HEADER_1 = "scatter";
  
  protected static final String ANG_HEADER_2 = "cosine range            sensitivity   rel. unc.";

  /**
   * Map matching MCNP reaction keywords to Scale equivalents
   */
  private static Map<String, Integer> mcnpToScaleReactionsMap;

  /**
   * Map matching MCNP compound keyword to Scale equivalents
   */
  private static Map<String, String> mcnpToScaleCompoundsMap;

  /**
   * Map renaming MCNP reaction keywords into 'simpler', more canonical versions
   */
  private static Map<String, String> mcnpCanonicalReactionMap;

  /**
   * @param inputString
   * @return true if the string is a compound key or contains "scape"
   */
  protected static boolean skipTableKey( String inputString ) {
    // True for compound keys and for any string containing "scape".
    return getMcnpToScaleCompoundsMap().containsKey( inputString ) || inputString.contains( "scape" );
  }

  /**
   * @return the MCNP to Scale reactions map
   */
  protected static Map<String, Integer> getMcnpToScaleReactionsMap() {
    // The map is filled on first use.
    if( mcnpToScaleReactionsMap == null ) {
      fillMcnpToScaleReactionsMap();
    }
    return mcnpToScaleReactionsMap;
  }

  /**
   * @return the MCNP to Scale compounds map
   */
  private static Map<String, String> getMcnpToScaleCompoundsMap() {
    if( mcnpToScaleCompoundsMap == null ) {
      fillMcnpToScaleCompoundsMap();
    }
    return mcnpToScaleCompoundsMap;
  }

  /**
   * @return the MCNP reaction rename map
   */
  private static Map<String, String> getMcnpRenameReactionMap() {
    if( mcnpCanonicalReactionMap == null ) {
      fillMcnpCanonicalReactionMap();
    }
    return mcnpCanonicalReactionMap;
  }

  /**
   * Return the canonical version of the given reaction string
   * 
   * @param reactionStr
   * @return the canonical string if different, the input one otherwise
   */
  protected static String canonicalizeReaction( String reactionStr ) {
    // Only an exact match on the whole space-joined text is renamed. Unknown strings pass through
    // unchanged.
    final String canonicalStr = getMcnpRenameReactionMap().get( reactionStr );

    return canonicalStr == null ? reactionStr : canonicalStr;
  }

  /**
   * Return the Scale-like isotope nomenclature from an input ZAID
   * 
   * @param zaid
   *          the input isotope code
   * @return a name of the form <symbol>-<massnumber> in lowercase
   */
  protected static String mcnpToScaleIsotope( int zaid ) {

    // Example: 92235 gives atomic number 92 and mass number 235. A ZAID below 1000 gives atomic
    // number 0.
    final int atomicNumber = zaid / 1000;
    final int massNumber = zaid % 1000;

    return Isotope.getSymbolFromZ( atomicNumber ).toLowerCase() + "-" + massNumber;
  }

  /**
   * Initialize and fill the MCNP to Scale reactions map
   */
  private static void fillMcnpToScaleReactionsMap() {
    // Keys cover both the canonical names produced by canonicalizeReaction and several raw
    // spellings. The parser looks up the canonical form. Several keys share one value, and putting
    // a key a second time replaces the earlier value.
    mcnpToScaleReactionsMap = new HashMap<>();
    mcnpToScaleReactionsMap.put( "sabelastic", -3 );

    mcnpToScaleReactionsMap.put( "scatter", 0 );
    mcnpToScaleReactionsMap.put( "total", 1 );
    mcnpToScaleReactionsMap.put( "total + sab", 1 );
    mcnpToScaleReactionsMap.put( "elastic", 2 );
    mcnpToScaleReactionsMap.put( "elastic + sab", 2 );
    mcnpToScaleReactionsMap.put( "inelastic", 4 );
    mcnpToScaleReactionsMap.put( "n,n'", 4 );
    mcnpToScaleReactionsMap.put( "n,2n", 16 );
    mcnpToScaleReactionsMap.put( "n,3n", 17 );
    mcnpToScaleReactionsMap.put( "n,4n", 37 );
    mcnpToScaleReactionsMap.put( "fission", 18 );
    mcnpToScaleReactionsMap.put( "capture", 101 );
    mcnpToScaleReactionsMap.put( "n,gamma", 102 );
    mcnpToScaleReactionsMap.put( "n,p", 103 );
    mcnpToScaleReactionsMap.put( "n,d", 104 );
    mcnpToScaleReactionsMap.put( "n,t", 105 );
    mcnpToScaleReactionsMap.put( "n,3he", 106 );
    mcnpToScaleReactionsMap.put( "n,alpha", 107 );
    mcnpToScaleReactionsMap.put( "nubar", 452 );
    mcnpToScaleReactionsMap.put( "delayed,nu", 455 );
    mcnpToScaleReactionsMap.put( "delayed nu", 455 );
    mcnpToScaleReactionsMap.put( "delayed", 455 );
    mcnpToScaleReactionsMap.put( "prompt,nu", 456 );
    mcnpToScaleReactionsMap.put( "prompt nu", 456 );
    mcnpToScaleReactionsMap.put( "scatter_bin", 1001 );
    mcnpToScaleReactionsMap.put( "elastic_bin", 1002 );
    mcnpToScaleReactionsMap.put( "inelastic_bin", 1004 );
    mcnpToScaleReactionsMap.put( "fission chi", 1018 );
    mcnpToScaleReactionsMap.put( "chi", 1018 );
    mcnpToScaleReactionsMap.put( "delayed,chi", 1455 );
    mcnpToScaleReactionsMap.put( "delayed chi", 1455 );
    mcnpToScaleReactionsMap.put( "delayed", 1455 );
    mcnpToScaleReactionsMap.put( "prompt,chi", 1456 );
    mcnpToScaleReactionsMap.put( "prompt chi", 1456 );
    mcnpToScaleReactionsMap.put( "prompt", 1456 );
  }

  /**
   * Initialize and fill the MCNP to Scale compounds map
   */
  private static void fillMcnpToScaleCompoundsMap() {
    // This map is only read by skipTableKey.
    mcnpToScaleCompoundsMap = new HashMap<>();
    mcnpToScaleCompoundsMap.put( "lwtr", "h-999" );
    mcnpToScaleCompoundsMap.put( "hwtr", "h-998" );
    mcnpToScaleCompoundsMap.put( "poly", "h-997" );
    mcnpToScaleCompoundsMap.put( "h/zr", "h-996" );
    mcnpToScaleCompoundsMap.put( "grph", "c-999" );
    mcnpToScaleCompoundsMap.put( "al27", "al-999" );
    mcnpToScaleCompoundsMap.put( "fe56", "fe-999" );
    mcnpToScaleCompoundsMap.put( "zr/h", "zr-999" );
    mcnpToScaleCompoundsMap.put( "be", "be-999" );
    mcnpToScaleCompoundsMap.put( "beo", "be-998" );
    mcnpToScaleCompoundsMap.put( "o2/u", "o-999" );
    mcnpToScaleCompoundsMap.put( "o2-u", "o-999" );
    mcnpToScaleCompoundsMap.put( "u/o2", "u-999" );
    mcnpToScaleCompoundsMap.put( "u-o2", "u-999" );
  }

  /**
   * Initialize and fill the MCNP reaction rename map
   */
  private static void fillMcnpCanonicalReactionMap() {
    // Keys are the reaction text exactly as obtainReaction joins it, with single spaces.
    mcnpCanonicalReactionMap = new HashMap<>();
    mcnpCanonicalReactionMap.put( "total + nu", "nubar" );
    mcnpCanonicalReactionMap.put( "total nu", "nubar" );
    mcnpCanonicalReactionMap.put( "total + sab", "total" );
    mcnpCanonicalReactionMap.put( "total sab", "total" );
    mcnpCanonicalReactionMap.put( "fission chi", "chi" );
    mcnpCanonicalReactionMap.put( "delayed nu", "delayed,nu" );
    mcnpCanonicalReactionMap.put( "delayed chi", "delayed,chi" );
    mcnpCanonicalReactionMap.put( "prompt nu", "prompt,nu" );
    mcnpCanonicalReactionMap.put( "prompt chi", "prompt,chi" );
    mcnpCanonicalReactionMap.put( "inelastic", "n,n'" );
    mcnpCanonicalReactionMap.put( "elastic + sab", "elastic" );
    // This rename is what sends a profile to angular parsing: parseProfiles tests the canonical
    // string for "_bin", and the raw "elastic law" text does not contain it.
    mcnpCanonicalReactionMap.put( "elastic law", "elastic_bin" );
    mcnpCanonicalReactionMap.put( "inelastic law", "inelastic_bin" );
    mcnpCanonicalReactionMap.put( "scatter law", "scatter_bin" );
  }
}
