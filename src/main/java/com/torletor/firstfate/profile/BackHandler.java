/*
 * Contract for handling a back press; MediaPickerFragment implements it.
 */
package com.torletor.firstfate.profile;

public interface BackHandler  {

    public boolean onBackPressed();

}
