package com.tordatix.clubapp.my_model;

/**
 * Procedure folder of a tribe, read by Gson. A parent id of 0 marks a top-level folder; size is
 * the number of files, set by the presenter.
 */
public final class Procedure {
    private int id;
    private String name;
    private int ident;
    private int id_entity_folder_parent;
    private int size;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIdent() {
        return ident;
    }

    public int getId_entity_folder_parent() {
        return id_entity_folder_parent;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
