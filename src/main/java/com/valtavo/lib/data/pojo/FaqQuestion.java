package com.valtavo.lib.data.pojo;

/** A question of the FAQ document. */
public class FaqQuestion {
    public String question;
    public String answer;
}
