/*
 * Lets the user pick a listing category and hands that choice to Home_Listing. Twenty category
 * tiles in the layout and a ListView built from categoryNames each map a name to an id from "1" to
 * "20". On a pick, the name is written under CatIdsV and the id under CatIdsV1 in the
 * "CatSharedValue" preferences. Home_Listing is then started with the extras CatId and
 * Visible="0", and this activity finishes. The OK button stores "All Categories" with an empty id
 * instead, and both back paths start Home_Listing with no extras.
 */
package com.almelio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.Arrays;

/**
 * Acts as the click listener for its own ListView; it also implements the selection listener,
 * whose two callbacks have empty bodies.
 */
public class CitySearch extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Row labels for the ListView, where position plus one is the id paired with each name: index
     * 0, "Cars & Trucks", gives 1, and index 19, "Tools & Machinery", gives 20. onItemClick
     * derives CatIdsV1 from this order, while its intent extras use fixed ids. Reordering or
     * inserting entries would therefore make the stored id and the CatId extra disagree.
     */
    private String[] categoryNames={ "Cars & Trucks", "Electronics & Computers", "Clothing & Shoes", "Furniture & Home Decor", "Kitchen Appliances", "Mobile Phones & Tablets", "Property & Real Estate",
            "Everything Else","Art & Antiques","Auto Accessories","Baby & Kids","Bags & Wallets","Books & Magazines","Games & Toys","Jewelry & Beauty","Motorbikes & Bicycles","Musical Instruments","Pets & Pet Care","Sporting Gears","Tools & Machinery"};

    /**
     * Button that selects all categories at once; assigned in onCreate before its listener is set.
     */
    LinearLayout galleryOkButton;
    /**
     * Id string of the last tapped tile, "1" to "20". Each tile handler overwrites it before
     * reading it, so the initial empty value is never sent. List taps use a local variable of the
     * same name, so they leave this field unchanged.
     */
    String selectedCatId = "";
/**
 * Replaces the system back action without calling super: it opens Home_Listing with no extras and
 * then finishes this screen, exactly as the menu_01 image does.
 */
@Override
public void onBackPressed() {

    Intent i = new Intent(CitySearch.this,Home_Listing.class);
    startActivity(i);
    // Calling finish() after startActivity removes this screen from the back stack, so going back
    // from Home_Listing does not land here again. Every navigation path in this class ends with
    // the same pair of calls.
    finish();

}
    /**
     * Binds the layout, wires the back and OK controls, fills the ListView and attaches a click
     * handler to each tile from cate_01 to cate_20. Every tile handler repeats the same steps with
     * its own name and id. A new category therefore needs a tile handler here, an entry in
     * categoryNames and a branch in onItemClick, all using the same text and id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearme_category);
        // The flash image in this layout is hidden on this screen. findViewById returns null when
        // an id is not in the inflated layout, and the following call would then throw.
        ImageView align=(ImageView)findViewById(R.id.flash);
        align.setVisibility(View.GONE);
        ImageView back=(ImageView)findViewById(R.id.menu_01);
        // The menu_01 image works as an on-screen back control with the same effect as
        // onBackPressed.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(CitySearch.this,Home_Listing.class);
                startActivity(i);
                finish();
            }
        });
        // Selects all categories. Unlike the tiles, this path sends "item" and "name" extras
        // instead of CatId and Visible, and it stores an empty string as the id.
        galleryOkButton=(LinearLayout)findViewById(R.id.btnGalleryOk);
        galleryOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Writes an error-level log line on every tap; it has no effect on what happens
                // next.
                Log.e("HelloNews", "1111");
                Intent i = new Intent(CitySearch.this,Home_Listing.class);
                // Both values are put as Strings, not ints, so the receiving screen has to read
                // them with getStringExtra.
                i.putExtra("item",String.valueOf(9));
                i.putExtra("name","All Categories");
                // Mode 0 is Context.MODE_PRIVATE. The edits below go through one Editor and are
                // applied together by commit().
                SharedPreferences settings = getSharedPreferences("CatSharedValue", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CatIdsV", "All Categories");
                // The empty CatIdsV1 overwrites any id left by an earlier tile or list pick, so
                // "All Categories" is never stored next to an older category id.
                editor.putString("CatIdsV1", "");
                // commit() writes synchronously before startActivity runs. Its boolean result is
                // not checked, so navigation goes ahead even if the write fails.
                editor.commit();
                startActivity(i);
                finish();

            }
        });

        // Each categoryNames entry is shown with the platform's one-line item layout.
        // getItemAtPosition returns these entries as Strings, which is what the cast in
        // onItemClick relies on.
        ListView categoryList = (ListView) findViewById(R.id.category_list);
        categoryList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, categoryNames));
        // Row taps go to onItemClick with the tapped position.
        categoryList.setOnItemClickListener(this);

        // Tile 1, "Cars & Trucks". Every tile handler sets selectedCatId, builds a Home_Listing
        // intent with CatId and Visible="0", saves the name and id to CatSharedValue, and
        // finishes.
        final RelativeLayout cat_01 = (RelativeLayout)findViewById(R.id.cate_01);
        cat_01.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
             selectedCatId = "1";
               Intent i = new Intent(CitySearch.this,Home_Listing.class);
                i.putExtra("CatId",selectedCatId);
                i.putExtra("Visible","0");
                // This tile calls startActivity before writing the preferences, which is the
                // reverse of the other nineteen tiles. commit() still runs to completion inside
                // the same click handler, before finish() is called.
                startActivity(i);
                SharedPreferences settings = getSharedPreferences("CatSharedValue", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CatIdsV", "Cars & Trucks");
                // CatIdsV1 receives the same id string that was sent as the CatId extra, here "1".
                editor.putString("CatIdsV1", selectedCatId);
                editor.commit();
                finish();

            }});


        // Tile 2, "Electronics & Computers", id "2". From this tile on, each handler commits the
        // preferences first and starts Home_Listing afterwards.
        final RelativeLayout cat_02 = (RelativeLayout)findViewById(R.id.cate_02);
        cat_02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCatId = "2";
                Intent i = new Intent(CitySearch.this,Home_Listing.class);
                i.putExtra("CatId",selectedCatId);
                i.putExtra("Visible","0");

                SharedPreferences settings = getSharedPreferences("CatSharedValue", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CatIdsV", "Electronics & Computers");
                editor.putString("CatIdsV1", selectedCatId);
                // Both keys are replaced on every pick, so a value from an earlier choice never
                // survives next to the new one.
                editor.commit();
                startActivity(i);
                finish();

            }});

        // Tile 3, "Clothing & Shoes", id "3"; this name sits at index 2 of categoryNames, so index
        // plus one agrees with the id.
        final RelativeLayout  cat_03 = (RelativeLayout)findViewById(R.id.cate_03);
        cat_03.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedCatId = "3";
                Intent i = new Intent(CitySearch.this,Home_Listing.class);
                i.putExtra("CatId",selectedCatId);
                i.putExtra("Visible","0");

                SharedPreferences settings = getSharedPreferences("CatSharedValue", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CatIdsV", "Clothing & Shoes");
                editor.putString("CatIdsV1", selectedCatId);
                editor.commit();
                startActivity(i);
                finish();

            }});

        // Tile 4, "Furniture & Home Decor", id "4"; same steps as tile 2.
        final RelativeLayout  cat_04 = (RelativeLayout)findViewById(R.id.cate_04);
        cat_04.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCatId = "4";
                Intent i = new Intent(CitySearch.this,Home_Listing.class);
                i.putExtra("CatId",selectedCatId);
                i.putExtra("Visible","0");

                SharedPreferences settings = getSharedPreferences("CatSharedValue", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CatIdsV", "Furniture & Home Decor");
                editor.putString("CatIdsV1", selectedCatId);
                editor.commit();
                startActivity(i);
                finish();

            }});

        // Tile 5, "Kitchen Appliances", id "5".
        final RelativeLayout  cat_05 = (RelativeLayout)findViewById(R.id.cate_05);
        cat_05.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCatId = "5";
                Intent i = new Intent(CitySearch.this,Home_Listing.class);
                i.putExtra("CatId",selectedCatId);
                i.putExtra("Visible","0");

                SharedPreferences settings = getSharedPreferences("CatSharedValue", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CatIdsV", "Kitchen Appliances");
                editor.putString("CatIdsV1", selectedCatId);
                editor.commit();
                startActivity(i);
                finish();

            }});

        // Tile 6, "Mobile Phones & Tablets", id "6".
        final RelativeLayout  cat_06 = (RelativeLayout)findViewById(R.id.cate_06);
        cat_06.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCatId = "6";
                Intent i = new Intent(CitySearch.this,Home_Listing.class);
                i.putExtra("CatId",selectedCatId);
                i.putExtra("Visible","0");


                SharedPreferences settings = getSharedPreferences("CatSharedValue", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CatIdsV", "Mobile Phones & Tablets");
                editor.putString("CatIdsV1", selectedCatId);
                editor.commit();
                startActivity(i);
                finish();

            }});

        // Tile 7, "Property & Real Estate", id "7".
        final RelativeLayout cat_07 = (RelativeLayout)findViewById(R.id.cate_07);
        cat_07.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCatId = "7";
                Intent i = new Intent(CitySearch.this,Home_Listing.class);
                i.putExtra("CatId",selectedCatId);
                i.putExtra("Visible","0");


                SharedPreferences settings = getSharedPreferences("CatSharedValue", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CatIdsV", "Property & Real Estate");
                editor.putString("CatIdsV1", selectedCatId);
                editor.commit();
                startActivity(i);
                finish();

            }});

        // Tile 8, "Everything Else", id "8". This is the last of the first eight names in
        // categoryNames; the remaining tiles follow the rest of the array in order.
        final RelativeLayout cat_08 = (RelativeLayout)findViewById(R.id.cate_08);
        cat_08.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCatId = "8";
                Intent i = new Intent(CitySearch.this,Home_Listing.class);
                i.putExtra("CatId",selectedCatId);
                i.putExtra("Visible","0");


                SharedPreferences settings = getSharedPreferences("CatSharedValue", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CatIdsV", "Everything Else");
                editor.putString("CatIdsV1", selectedCatId);
                editor.commit();
                startActivity(i);
                finish();

            }});
        // Tile 9, "Art & Antiques", id "9"; index 8 of categoryNames, plus one, gives the same
        // value.
        final RelativeLayout  cat_09= (RelativeLayout)findViewById(R.id.cate_09);
        cat_09.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedCatId = "9";
                Intent i = new Intent(CitySearch.this,Home_Listing.class);
                i.putExtra("CatId",selectedCatId);
                i.putExtra("Visible","0");

                SharedPreferences settings = getSharedPreferences("CatSharedValue", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CatIdsV", "Art & Antiques");
                editor.putString("CatIdsV1", selectedCatId);
                editor.commit();
                startActivity(i);
                finish();

            }});
        // Tile 10, "Auto Accessories", id "10".
        final RelativeLayout  cat_10= (RelativeLayout)findViewById(R.id.cate_10);
        cat_10.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedCatId = "10";
                Intent i = new Intent(CitySearch.this,Home_Listing.class);
                i.putExtra("CatId",selectedCatId);
                i.putExtra("Visible","0");

                SharedPreferences settings = getSharedPreferences("CatSharedValue", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CatIdsV", "Auto Accessories");
                editor.putString("CatIdsV1", selectedCatId);
                editor.commit();
                startActivity(i);
                finish();

            }});
        // Tile 11, "Baby & Kids", id "11".
        final RelativeLayout  cat_11= (RelativeLayout)findViewById(R.id.cate_11);
        cat_11.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedCatId = "11";
                Intent i = new Intent(CitySearch.this,Home_Listing.class);
                i.putExtra("CatId",selectedCatId);
                i.putExtra("Visible","0");

                SharedPreferences settings = getSharedPreferences("CatSharedValue", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CatIdsV", "Baby & Kids");
                editor.putString("CatIdsV1", selectedCatId);
                editor.commit();
                startActivity(i);
                finish();

            }});
        // Tile 12, "Bags & Wallets", id "12".
        final RelativeLayout  cat_12= (RelativeLayout)findViewById(R.id.cate_12);
        cat_12.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedCatId = "12";
                Intent i = new Intent(CitySearch.this,Home_Listing.class);
                i.putExtra("CatId",selectedCatId);
                i.putExtra("Visible","0");

                SharedPreferences settings = getSharedPreferences("CatSharedValue", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CatIdsV", "Bags & Wallets");
                editor.putString("CatIdsV1", selectedCatId);
                editor.commit();
                startActivity(i);
                finish();

            }});
        // Tile 13, "Books & Magazines", id "13".
        final RelativeLayout  cat_13= (RelativeLayout)findViewById(R.id.cate_13);
        cat_13.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedCatId = "13";
                Intent i = new Intent(CitySearch.this,Home_Listing.class);
                i.putExtra("CatId",selectedCatId);
                i.putExtra("Visible","0");

                SharedPreferences settings = getSharedPreferences("CatSharedValue", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CatIdsV", "Books & Magazines");
                editor.putString("CatIdsV1", selectedCatId);
                editor.commit();
                startActivity(i);
                finish();

            }});
        // Tile 14, "Games & Toys", id "14".
        final RelativeLayout  cat_14= (RelativeLayout)findViewById(R.id.cate_14);
        cat_14.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedCatId = "14";
                Intent i = new Intent(CitySearch.this,Home_Listing.class);
                i.putExtra("CatId",selectedCatId);
                i.putExtra("Visible","0");

                SharedPreferences settings = getSharedPreferences("CatSharedValue", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CatIdsV", "Games & Toys");
                editor.putString("CatIdsV1", selectedCatId);
                editor.commit();
                startActivity(i);
                finish();

            }});
        // Tile 15, "Jewelry & Beauty", id "15".
        final RelativeLayout  cat_15= (RelativeLayout)findViewById(R.id.cate_15);
        cat_15.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedCatId = "15";
                Intent i = new Intent(CitySearch.this,Home_Listing.class);
                i.putExtra("CatId",selectedCatId);
                i.putExtra("Visible","0");

                SharedPreferences settings = getSharedPreferences("CatSharedValue", 0);
                SharedPreferences.Editor editor = settings.edit();
                // The id is put before the name here. The order of puts on one Editor does not
                // matter, because commit() applies both together.
                editor.putString("CatIdsV1", selectedCatId);
                editor.putString("CatIdsV", "Jewelry & Beauty");
                editor.commit();
                startActivity(i);
                finish();

            }});
        // Tile 16, "Motorbikes & Bicycles", id "16".
        final RelativeLayout  cat_16= (RelativeLayout)findViewById(R.id.cate_16);
        cat_16.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedCatId = "16";
                Intent i = new Intent(CitySearch.this,Home_Listing.class);
                i.putExtra("CatId",selectedCatId);
                i.putExtra("Visible","0");

                SharedPreferences settings = getSharedPreferences("CatSharedValue", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CatIdsV", "Motorbikes & Bicycles");
                editor.putString("CatIdsV1", selectedCatId);
                editor.commit();
                startActivity(i);
                finish();

            }});
        // Tile 17, "Musical Instruments", id "17".
        final RelativeLayout  cat_17= (RelativeLayout)findViewById(R.id.cate_17);
        cat_17.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedCatId = "17";
                Intent i = new Intent(CitySearch.this,Home_Listing.class);
                i.putExtra("CatId",selectedCatId);
                i.putExtra("Visible","0");

                SharedPreferences settings = getSharedPreferences("CatSharedValue", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CatIdsV", "Musical Instruments");
                editor.putString("CatIdsV1", selectedCatId);
                editor.commit();
                startActivity(i);
                finish();

            }});
        // Tile 18, "Pets & Pet Care", id "18".
        final RelativeLayout  cat_18= (RelativeLayout)findViewById(R.id.cate_18);
        cat_18.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedCatId = "18";
                Intent i = new Intent(CitySearch.this,Home_Listing.class);
                i.putExtra("CatId",selectedCatId);
                i.putExtra("Visible","0");

                SharedPreferences settings = getSharedPreferences("CatSharedValue", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CatIdsV", "Pets & Pet Care");
                editor.putString("CatIdsV1", selectedCatId);
                editor.commit();
                startActivity(i);
                finish();

            }});
        // Tile 19, "Sporting Gears", id "19".
        final RelativeLayout  cat_19= (RelativeLayout)findViewById(R.id.cate_19);
        cat_19.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedCatId = "19";
                Intent i = new Intent(CitySearch.this,Home_Listing.class);
                i.putExtra("CatId",selectedCatId);
                i.putExtra("Visible","0");

                SharedPreferences settings = getSharedPreferences("CatSharedValue", 0);
                SharedPreferences.Editor editor = settings.edit();
                // As in tile 15, the id is put first; the committed result is the same.
                editor.putString("CatIdsV1", selectedCatId);
                editor.putString("CatIdsV", "Sporting Gears");
                editor.commit();
                startActivity(i);
                finish();

            }});
        // Tile 20, "Tools & Machinery", id "20", the last entry of categoryNames at index 19.
        final RelativeLayout  cat_20= (RelativeLayout)findViewById(R.id.cate_20);
        cat_20.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedCatId = "20";
                Intent i = new Intent(CitySearch.this,Home_Listing.class);
                i.putExtra("CatId",selectedCatId);
                i.putExtra("Visible","0");

                SharedPreferences settings = getSharedPreferences("CatSharedValue", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CatIdsV", "Tools & Machinery");
                editor.putString("CatIdsV1", selectedCatId);
                editor.commit();
                startActivity(i);
                finish();

            }});


    }

    /**
     * Empty body: a pick is handled through item clicks, so a selection event changes nothing.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                               long arg3) {

    }

    /**
     * Empty body for the same reason; losing the selection leaves all state as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Handles a tap on a ListView row, where position indexes the adapter built from
     * categoryNames.
     */
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {

        // Maps the clicked category name to its id; unknown names are ignored
        String selectedCategory = (String)l.getItemAtPosition(position);

        // Like the tiles, it saves the name and id in "CatSharedValue", which Home_Listing reads. A
        // name that matches no branch leaves this screen open with no navigation.
        getSharedPreferences("CatSharedValue", 0).edit().putString("CatIdsV", selectedCategory)
                .putString("CatIdsV1", String.valueOf(Arrays.asList(categoryNames).indexOf(selectedCategory) + 1)).commit();
        // The preferences are committed before any branch runs. If a name were not in
        // categoryNames, indexOf would return -1 and CatIdsV1 would be saved as "0". For rows
        // built from categoryNames every name is found: "Art & Antiques" is at index 8, so
        // CatIdsV1 becomes "9", the same id its branch sends as CatId.
        Intent i;
        // Each branch compares the exact text in categoryNames, including case, spacing and "&". A
        // name changed in only one of the two places stops matching.
        if(selectedCategory.equals("Cars & Trucks")){
            // This local shadows the field of the same name, so list taps never change the field
            // that the tile handlers use.
            String selectedCatId = "1";
            i = new Intent(CitySearch.this,Home_Listing.class);
            i.putExtra("CatId",selectedCatId);
            i.putExtra("Visible","0");

            // startActivity followed by finish, as in the tile handlers; no preference write
            // appears inside the branches because it was already done above the chain.
            startActivity(i);
            finish();
        }
        else if(selectedCategory.equals("Electronics & Computers")){
            String selectedCatId = "2";
            i = new Intent(CitySearch.this,Home_Listing.class);
            i.putExtra("CatId",selectedCatId);
            i.putExtra("Visible","0");

            startActivity(i);
            finish();
        }
        else if(selectedCategory.equals("Clothing & Shoes")){
            String selectedCatId = "3";
            i = new Intent(CitySearch.this,Home_Listing.class);
            i.putExtra("CatId",selectedCatId);
            i.putExtra("Visible","0");

            startActivity(i);
            finish();
        }
        else if(selectedCategory.equals("Furniture & Home Decor")){
            String selectedCatId = "4";
            i = new Intent(CitySearch.this,Home_Listing.class);
            i.putExtra("CatId",selectedCatId);
            i.putExtra("Visible","0");

            startActivity(i);
            finish();
        }
        else if(selectedCategory.equals("Kitchen Appliances")){
            String selectedCatId = "5";
            i = new Intent(CitySearch.this,Home_Listing.class);
            i.putExtra("CatId",selectedCatId);
            i.putExtra("Visible","0");

            startActivity(i);
            finish();
        }
        else if(selectedCategory.equals("Mobile Phones & Tablets")){
            String selectedCatId = "6";
            i = new Intent(CitySearch.this,Home_Listing.class);
            i.putExtra("CatId",selectedCatId);
            i.putExtra("Visible","0");

            startActivity(i);
            finish();
        }
        else if(selectedCategory.equals("Property & Real Estate")){
            String selectedCatId = "7";
            i = new Intent(CitySearch.this,Home_Listing.class);
            i.putExtra("CatId",selectedCatId);
            i.putExtra("Visible","0");

            startActivity(i);
            finish();
        }
        else if(selectedCategory.equals("Everything Else")){
            String selectedCatId = "8";
            i = new Intent(CitySearch.this,Home_Listing.class);
            i.putExtra("CatId",selectedCatId);
            i.putExtra("Visible","0");

            startActivity(i);
            finish();
        }
        else if(selectedCategory.equals("Art & Antiques")){
            // Ids "9" to "20" follow the second half of categoryNames in order, matching the
            // values the tiles cate_09 to cate_20 send.
            String selectedCatId = "9";
            i = new Intent(CitySearch.this,Home_Listing.class);
            i.putExtra("CatId",selectedCatId);
            i.putExtra("Visible","0");

            startActivity(i);
            finish();
        }
        else if(selectedCategory.equals("Auto Accessories")){
            String selectedCatId = "10";
            i = new Intent(CitySearch.this,Home_Listing.class);
            i.putExtra("CatId",selectedCatId);
            i.putExtra("Visible","0");

            startActivity(i);
            finish();
        }
        else if(selectedCategory.equals("Baby & Kids")){
            String selectedCatId = "11";
            i = new Intent(CitySearch.this,Home_Listing.class);
            i.putExtra("CatId",selectedCatId);
            i.putExtra("Visible","0");

            startActivity(i);
            finish();
        }
        else if(selectedCategory.equals("Bags & Wallets")){
            String selectedCatId = "12";
            i = new Intent(CitySearch.this,Home_Listing.class);
            i.putExtra("CatId",selectedCatId);
            i.putExtra("Visible","0");

            startActivity(i);
            finish();
        }
        else if(selectedCategory.equals("Books & Magazines")){
            String selectedCatId = "13";
            i = new Intent(CitySearch.this,Home_Listing.class);
            i.putExtra("CatId",selectedCatId);
            i.putExtra("Visible","0");

            startActivity(i);
            finish();
        }
        else if(selectedCategory.equals("Games & Toys")){
            String selectedCatId = "14";
            i = new Intent(CitySearch.this,Home_Listing.class);
            i.putExtra("CatId",selectedCatId);
            i.putExtra("Visible","0");

            startActivity(i);
            finish();
        }
        else if(selectedCategory.equals("Jewelry & Beauty")){
            String selectedCatId = "15";
            i = new Intent(CitySearch.this,Home_Listing.class);
            i.putExtra("CatId",selectedCatId);
            i.putExtra("Visible","0");

            startActivity(i);
            finish();
        }
        else if(selectedCategory.equals("Motorbikes & Bicycles")){
            String selectedCatId = "16";
            i = new Intent(CitySearch.this,Home_Listing.class);
            i.putExtra("CatId",selectedCatId);
            i.putExtra("Visible","0");

            startActivity(i);
            finish();
        }
        else if(selectedCategory.equals("Musical Instruments")){
            String selectedCatId = "17";
            i = new Intent(CitySearch.this,Home_Listing.class);
            i.putExtra("CatId",selectedCatId);
            i.putExtra("Visible","0");

            startActivity(i);
            finish();
        }
        else if(selectedCategory.equals("Pets & Pet Care")){
            String selectedCatId = "18";
            i = new Intent(CitySearch.this,Home_Listing.class);
            i.putExtra("CatId",selectedCatId);
            i.putExtra("Visible","0");

            startActivity(i);
            finish();
        }
        else if(selectedCategory.equals("Sporting Gears")){
            String selectedCatId = "19";
            i = new Intent(CitySearch.this,Home_Listing.class);
            i.putExtra("CatId",selectedCatId);
            i.putExtra("Visible","0");

            startActivity(i);
            finish();
        }
        else if(selectedCategory.equals("Tools & Machinery")){
            // Last branch, id "20". No else follows, so any other string ends the method with only
            // the preference write done.
            String selectedCatId = "20";
            i = new Intent(CitySearch.this,Home_Listing.class);
            i.putExtra("CatId",selectedCatId);
            i.putExtra("Visible","0");

            startActivity(i);
            finish();
        }

    }



}
