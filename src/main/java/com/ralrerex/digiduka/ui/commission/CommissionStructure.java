/*
 * Reads a JSON list stored in preferences under "commission_structure", parses it with Gson into
 * KeyValuePair items and shows them in a ListView through CommissionStructureAdt. A button opens
 * ViewCommissionPdf.
 */
package com.ralrerex.digiduka.ui.commission;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.adapters.CommissionStructureAdt;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.object_class.KeyValuePair;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class CommissionStructure extends AppCompatActivity {

  ArrayList<KeyValuePair> commissionStructure;
  CommissionStructureAdt commAdapter;
  ListView commList;
  Button viewPdfBtn;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_commission_structure);

    // When nothing is stored, the default empty string makes Gson return null, so the adapter is
    // given null instead of a list.
    String commissionStructureJSON = ApplicationController.getInstance().getPreferencesFor(
        "commission_structure", "");
    Gson gson = new Gson();
    // The TypeToken carries the generic element type, so Gson builds KeyValuePair objects and not
    // plain maps.
    ArrayList<KeyValuePair> commissionStructure = gson.fromJson(commissionStructureJSON, new TypeToken<ArrayList<KeyValuePair>>() {
    }.getType());

    commList = findViewById(R.id.commissonStructureListView);
    viewPdfBtn = findViewById(R.id.comViewPdfBtn);

    viewPdfBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(CommissionStructure.this, ViewCommissionPdf.class));
      }
    });

    // The adapter receives the list parsed just above, held in a local variable.
    commAdapter = new CommissionStructureAdt(CommissionStructure.this, commissionStructure);
    commList.setAdapter(commAdapter);

    viewPdfBtn = findViewById(R.id.comViewPdfBtn);

    viewPdfBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(CommissionStructure.this, ViewCommissionPdf.class));
      }
    });

    commAdapter = new CommissionStructureAdt(CommissionStructure.this, commissionStructure);
    commList.setAdapter(commAdapter);

  }

}
