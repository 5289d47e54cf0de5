/*
 * Builds the home screen: a three-column grid of twelve category buttons, each with an image, a
 * title and a numeric centerType code. Codes 1 to 10 name categories, 1000 is the catch-all
 * "other" entry and -1 asks for every category. These are the same codes MainActivityWithDrawer
 * reads from its "centerType" extra and sends to the server as offer_type. The finished list goes
 * to MainActivityButtonsAdapter in display order.
 */
package com.calvazo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Called first in onCreate, so whatever UserManager.LoadCredential prepares from the base
        // context is in place before the grid appears or any button can be tapped.
        UserManager.LoadCredential(getBaseContext());

        // Insertion order is screen order. With three columns the twelve items fill four rows, and
        // the "all" button comes last.
        ArrayList<MainActivityItem> items = new ArrayList<MainActivityItem>();

        // supermarket
        MainActivityItem item = new MainActivityItem();
        item.imageResource = R.drawable.supermarket;
        item.title = getString(R.string.supermarket);
        item.centerType = 1;
        items.add(item);

        // trade center
        item = new MainActivityItem();
        item.imageResource = R.drawable.tradecenter;
        item.title = getString(R.string.tradecenter);
        item.centerType = 2;
        items.add(item);

        // technical centers
        item = new MainActivityItem();
        item.imageResource = R.drawable.computer;
        item.title = getString(R.string.technicalCenters);
        item.centerType = 3;
        items.add(item);

        // restaurant and cafe
        item = new MainActivityItem();
        item.imageResource = R.drawable.restaurant;
        item.title = getString(R.string.restuarantAndCafe);
        item.centerType = 4;
        items.add(item);

        // medic center
        item = new MainActivityItem();
        item.imageResource = R.drawable.medic;
        item.title = getString(R.string.medicCenter);
        item.centerType = 5;
        items.add(item);

        // service center
        item = new MainActivityItem();
        item.imageResource = R.drawable.servicecenter;
        item.title = getString(R.string.servicecenter);
        item.centerType = 6;
        items.add(item);

        // education center
        item = new MainActivityItem();
        item.imageResource = R.drawable.book;
        item.title = getString(R.string.educationCenter);
        item.centerType = 7;
        items.add(item);


        // barber
        item = new MainActivityItem();
        item.imageResource = R.drawable.barber;
        item.title = getString(R.string.barber);
        item.centerType = 8;
        items.add(item);

        // jeweler
        item = new MainActivityItem();
        item.imageResource = R.drawable.gold;
        item.title = getString(R.string.jeweler);
        item.centerType = 9;
        items.add(item);

        // money transfer
        item = new MainActivityItem();
        item.imageResource = R.drawable.money_transfer;
        item.title = getString(R.string.moneyTransfer);
        item.centerType = 10;
        items.add(item);

        // other
        item = new MainActivityItem();
        item.imageResource = R.drawable.other;
        item.title = getString(R.string.other);
        // Code 1000, not the next number in sequence, is the value the map screen matches for this
        // entry's title and marker icon.
        item.centerType = 1000;
        items.add(item);

        // show all
        item = new MainActivityItem();
        item.imageResource = R.drawable.icon;
        item.title = getString(R.string.all);
        // -1 is the no-filter code. For it, the map screen shows every category and hides both its
        // add button and its add-center menu entry.
        item.centerType = -1;
        items.add(item);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.gridview);
        MainActivityButtonsAdapter adapter = new MainActivityButtonsAdapter(items);

        recyclerView.setAdapter(adapter);
        // Draws a divider line beneath each item in the grid.
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        // set grid layout
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }
}
