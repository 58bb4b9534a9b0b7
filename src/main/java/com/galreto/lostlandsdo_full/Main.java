/*
 * Entry activity that runs the parent activity's creation first, then initialises Game and
 * DataOfflineMain services with itself.
 */
package com.galreto.lostlandsdo_full;

import android.os.Bundle;

import com.DataOfflineMain;
import com.solsaLio.solsaLio;

import unnamed.Game;

public class Main extends solsaLio {

    @Override
    public void onCreate(Bundle saved)
    {
        super.onCreate(saved);

        Game.InitGooglePlayServices(this);
        DataOfflineMain.InitDataOfflineServices(this);
    }
}
