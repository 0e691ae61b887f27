/*
 * Plain bean for one extra form field: its type ids, question, text, required flag, choice,
 * maximum, position, model type, code and a set of values. Every value except pos is held as text,
 * so required and max are strings and any parsing is left to callers.
 */
package com.tordatix.clubapp.my_model;

public final class Extrafield {
    private String id;
    private String id_typefield;
    private String question;
    private String tftext;
    private String required;
    private String choice;
    private String max;
    /**
     * The only numeric field; it defaults to 0 when never set.
     */
    private int pos;
    private String type_model;
    private String tfcode;
    /**
     * getValues returns this stored array itself, so changes a caller makes to it are seen by this
     * object.
     */
    private String[] values;

    public String getChoice() {
        return choice;
    }

    public String getId() {
        return id;
    }

    public String getId_typefield() {
        return id_typefield;
    }

    public String getMax() {
        return max;
    }

    public int getPos() {
        return pos;
    }

    public String getQuestion() {
        return question;
    }

    public String getRequired() {
        return required;
    }

    public String getTfcode() {
        return tfcode;
    }

    public String getTftext() {
        return tftext;
    }

    public String getType_model() {
        return type_model;
    }

    public String[] getValues() {
        return values;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setId_typefield(String id_typefield) {
        this.id_typefield = id_typefield;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public void setTfcode(String tfcode) {
        this.tfcode = tfcode;
    }

    public void setTftext(String tftext) {
        this.tftext = tftext;
    }

    public void setType_model(String type_model) {
        this.type_model = type_model;
    }

    public void setValues(String[] values, int size) {
        this.values = new String[size];
        this.values = values;
    }
}
