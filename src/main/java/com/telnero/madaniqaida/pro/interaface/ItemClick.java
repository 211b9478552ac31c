package com.telnero.madaniqaida.pro.interaface;

public interface ItemClick {
    /**
     * The verse number arrives as a String; this interface never parses it.
     */
    public void OnClick(String verseNumber);
}
