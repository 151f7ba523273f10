/*
 * Pairs a display name with an int model constant; toString returns the name, which is what an
 * ArrayAdapter shows in a spinner.
 */
package com.tortenor.pos.utill;

/**
 * A spinner entry: shown by its name, carrying an ePOS2 model constant.
 */
public class SpnModelsItem {
    private String mModelName;
    private int mModelConstant;

    public SpnModelsItem(String modelName, int modelConstant) {
        mModelName = modelName;
        mModelConstant = modelConstant;
    }

    public int getModelConstant() {
        return mModelConstant;
    }

    @Override
    public String toString() {
        return mModelName;
    }
}
