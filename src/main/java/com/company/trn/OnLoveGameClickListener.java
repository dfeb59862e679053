/*
 * Single-method callback receiving a user id string and a list of strings.
 */
package com.company.trn;

import java.util.ArrayList;

public interface OnLoveGameClickListener {
    void OnLoveGameClick(String idUser, ArrayList<String> whoVisitGameList);
}
