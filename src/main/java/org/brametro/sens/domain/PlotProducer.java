/*
 * Contract for anything that builds a Plot from energy groups, a value representation and a
 * normalization. The two nested enums list those options and print as their labels.
 */
package org.brametro.sens.domain;

/**
 * PlotProducer - an interface saying anything can
 * create a plot
 * 
 */
public interface PlotProducer {
	enum Representation {
		PER_UNIT_LETHARGY("Per unit lethargy bin"), //
		PER_UNIT_ENERGY("Per unit energy"), //
		TOTAL_WITHIN_BIN("Total within bin");
		
		private String label;
		
		private Representation(String label){
			this.label=label;
			}
		
		public String toString(){
			return label;
		}
	}

	enum Normalization {
		NO_NORMALIZATION("Default normalization"), //
		
		NORMALIZED_TO_ONE("Normalization to one");
		
		private String label;
		
		private Normalization(String label){
			this.label=label;
			}
		
		public String toString(){
			return label;
		}
	}

	Plot getPlot(EnergyGroups energyGroups, Representation repToUse, Normalization norm);
}
