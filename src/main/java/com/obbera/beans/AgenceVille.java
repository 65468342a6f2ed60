/*
 * Groups agencies by city name and finds, among a list of agencies, those within a fixed radius of
 * a given point, stamping each with its distance and returning them nearest first.
 */
package com.obbera.beans;

import android.location.Location;
import android.util.Log;

import java.util.ArrayList;

public class AgenceVille {
    /**
     * Radius in metres, the unit of Location.distanceTo.
     */
    private static final int MAX_AUTOUR_DISTANCE = 5000;
    private String ville;
    private ArrayList<Agence> agences;

    public String getVille() {
        return ville;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    public ArrayList<Agence> getAgences() {
        return agences;
    }

    public void setAgences(ArrayList<Agence> agences) {
        this.agences = agences;
    }

    /**
     * Keeps each agency at most 5000 m from lat/lon, writes that distance into the agency itself,
     * then sorts the kept ones with Agence.sortAgencesByDistance. Example: agencies at 3200 m and
     * 7000 m give a one-element list holding the first.
     */
    public static ArrayList<Agence> getAutour(ArrayList<Agence> agences, String lat, String lon) {
        Log.e("Length of agencesAutour beefore getAutour()", String.valueOf(agences.size()));
        System.out.println("SAM : "+ agences.toString()+" ");
        Location myLoc = new Location("");
        // These parses sit outside the try, so a bad lat or lon throws out of the method.
        myLoc.setLatitude(Double.parseDouble(lat));
        myLoc.setLongitude(Double.parseDouble(lon));
        ArrayList<Float> distances = new ArrayList<Float>();
        ArrayList<Agence> agencesAutour = new ArrayList<Agence>();
        int near = 0, far = 0;
        for (int i = 0; i < agences.size(); i++) {
            try {
                Location loc = new Location("");
                loc.setLatitude(Double.parseDouble(agences.get(i).getLatitude()));
                loc.setLongitude(Double.parseDouble(agences.get(i).getLongitude()));
                if (myLoc.distanceTo(loc) <= MAX_AUTOUR_DISTANCE) {
                    near += 1;
                    // This changes the caller's Agence objects, not copies; exactly 5000.0 m still
                    // counts as near.
                    agences.get(i).setDistance("" + myLoc.distanceTo(loc));
                    agencesAutour.add(agences.get(i));
                } else {
                    far += 1;
                }
            } catch (Exception ex) {
                // An agency with missing or unparseable coordinates is logged and left out of both
                // the result and the near/far counts.
                Log.e("AgenceVille exception: ", ex.getMessage());
            }
        }
        Log.e("Length of agencesAutour after getAutour()", String.valueOf(agencesAutour.size()));
        Log.e("Final details => ", "near: " + near + ", far: " + far);
        return Agence.sortAgencesByDistance(agencesAutour);
    }

    /**
     * Returns the first entry whose city equals ville exactly, or null if none does; an entry with
     * a null city throws.
     */
    public static AgenceVille getAgencesByVille(ArrayList<AgenceVille> agencesVille, String ville) {
        for (AgenceVille a : agencesVille) {
            if (a.getVille().equals(ville)) {
                return a;
            }
        }
        return null;
    }

    /**
     * The list is created on the first add, so getAgences stays null until then.
     */
    public void addAgence(Agence newAgence) {
        if (agences == null) {
            agences = new ArrayList<Agence>();
        }
        agences.add(newAgence);
    }
}
