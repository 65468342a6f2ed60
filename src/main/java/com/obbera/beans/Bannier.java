package com.obbera.beans;

import java.util.ArrayList;

public class Bannier {
    private static boolean add;
    private String idZone;
    private ArrayList<Pub> listBannieres;

    public String getIdZone() {
        return idZone;
    }

    public void setIdZone(String idZone) {
        this.idZone = idZone;
    }

    public ArrayList<Pub> getListBannieres() {
        return listBannieres;
    }

    public void setListBannieres(ArrayList<Pub> listBannieres) {
        this.listBannieres = listBannieres;
    }

    /**
     * Returns the first entry whose idZone equals the given idZone, or null if none matches. An entry with
     * a null idZone throws.
     */
    public static Bannier getbanParId(ArrayList<Bannier> listBan, String idZone) {
        for (Bannier bann : listBan) {
            if (bann.getIdZone().equals(idZone)) {
                return bann;
            }
        }
        return null;
    }

}
