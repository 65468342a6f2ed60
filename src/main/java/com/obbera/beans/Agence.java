/*
 * Plain record of an agency whose values are all kept as strings, plus helpers to format its
 * distance and to order a list of agencies by distance, nearest first.
 */
package com.obbera.beans;

import android.util.Log;

import java.util.ArrayList;

public class Agence {

    /**
     * Distance is a float in text form, set by AgenceVille.getAutour from Location.distanceTo in
     * metres, e.g. "3200.5".
     */
    private String nom, adresse, ville, activite, telephone, distance, latitude, longitude;

    /**
     * Returns the raw stored text, which the sort parses; getDistance gives the display form.
     */
    public String getOriginalDistance() {
        return distance;

    }

    /**
     * Above 1000 the value is rounded to whole kilometres, otherwise truncated to metres: "1499.6"
     * gives "1 km", "1000" gives "1000 m", "850.7" gives "850 m". A null or non-numeric distance
     * throws.
     */
    public String getDistance() {
        float tmp = Float.parseFloat(distance);
        if (tmp > 1000) {

            return Math.round(tmp / 1000.0f) + " km";
        } else {
            return (int) tmp + " m";
        }
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getActivite() {
        return activite;
    }

    public void setActivite(String activite) {
        this.activite = activite;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAdresse() {
        return adresse;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public String getVille() {
        return ville;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Copies the list to an array and exchange-sorts it ascending by parsed distance, so the input
     * list's order is untouched; an empty or one-element list comes back as is.
     */
    public static ArrayList<Agence> sortAgencesByDistance(ArrayList<Agence> agencesList) {
        Log.e("Length of agences before sortAgencesByDistance()", String.valueOf(agencesList.size()));
        ArrayList<Agence> rankedList = new ArrayList<Agence>();

        Agence[] agencesarr = new Agence[agencesList.size()];
        try {
            for (int i = 0; i < agencesList.size(); i++) {
                agencesarr[i] = agencesList.get(i);
            }
            // Each pass moves the smallest remaining distance to position i by swapping whenever a
            // later entry is strictly smaller.
            for (int i = 0; i < agencesarr.length - 1; i++) {
                for (int j = i; j < agencesarr.length; j++) {
                    if (Float.parseFloat(agencesarr[i].getOriginalDistance()) > Float.parseFloat(agencesarr[j].getOriginalDistance())) {
                        Agence a = agencesarr[i];
                        agencesarr[i] = agencesarr[j];
                        agencesarr[j] = a;
                    }
                }
            }

            for (int i = 0; i < agencesarr.length; i++) {
                rankedList.add(agencesarr[i]);
            }

        } catch (Exception ex) {
            Log.e("Exception occurred while sorting the agencies", ex.getMessage());
        }
        Log.e("Length of agences after sortAgencesByDistance()", String.valueOf(rankedList.size()));
        return rankedList;
    }
}
