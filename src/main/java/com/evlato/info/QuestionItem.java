/*
 * Holds a title, question text, hint and integer type for one entry.
 */
package com.evlato.info;

public class QuestionItem {

    public String title;

    public String question;

    public String hint;

    public int type;

}
