package com.telnero.madaniqaida.pro.interaface;

public interface ItemClick {
    /**
     * The text arrives as a String, such as a language button's label; callers with none pass "".
     */
    public void OnClick(String text);
}
