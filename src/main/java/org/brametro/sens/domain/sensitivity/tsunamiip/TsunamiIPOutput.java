/*
 * Holds a result made of two lists of input-file descriptions, applications and experiments, plus
 * three tables that each pair a value matrix with a standard-deviation matrix. Every class here
 * only stores what its constructor receives and hands it back through getters. Nothing is copied
 * or validated, so lists and arrays stay shared with whoever built or reads the object.
 */
package org.brametro.sens.domain.sensitivity.tsunamiip;

import java.util.List;

public class TsunamiIPOutput {

    /**
     * Plain record with every field final and set once in the constructor.
     */
    public static class InputFileDescr {
        private final int index;
        private final String title;
        private final String name;
        private final String type;
        private final String format;
        private final int nbGroups;
        private final int nbProfiles;

        public InputFileDescr(int index, String title, String name, String type,
            String format, int nbGroups, int nbProfiles) {
            this.index = index;
            this.title = title;
            this.name = name;
            this.type = type;
            this.format = format;
            this.nbGroups = nbGroups;
            this.nbProfiles = nbProfiles;
        }

        public int getIndex() {
            return index;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getFormat() {
            return format;
        }

        public int getNbGroups() {
            return nbGroups;
        }

        public int getNbProfiles() {
            return nbProfiles;
        }

    }

    public static class Table {
        private final double[][] values;
        private final double[][] stddev;

        /**
         * Accepts any two arrays, including null or differently shaped ones. Edits made through
         * the getters are seen by every holder of this Table.
         */
        public Table(double[][] values, double[][] stddev) {
            this.values = values;
            this.stddev = stddev;
        }

        public double[][] getValues() {
            return values;
        }

        public double[][] getStddev() {
            return stddev;
        }

    }

    private final List<InputFileDescr> applications;
    private final List<InputFileDescr> experiments;
    private final Table ckTable;
    private final Table esumTable;
    private final Table gTable;

    /**
     * The three tables are positional arguments of the same type, so swapping two of them still
     * compiles.
     */
    public TsunamiIPOutput(List<InputFileDescr> applications, List<InputFileDescr> experiments,
        Table ckTable, Table esumTable, Table gTable) {
        this.applications = applications;
        this.experiments = experiments;
        this.ckTable = ckTable;
        this.esumTable = esumTable;
        this.gTable = gTable;
    }

    public List<InputFileDescr> getApplications() {
        return applications;
    }

    public List<InputFileDescr> getExperiments() {
        return experiments;
    }

    public Table getCkTable() { return ckTable; }

    public Table getEsumTable() { return esumTable; }

    public Table getGTable() { return gTable; }

}
