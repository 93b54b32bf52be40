package com.ralrerex.digiduka.utility.local_static;

import android.graphics.Bitmap;

/**
 * A row of the bundled services table, as built by DatabaseHelper. Only the id, name, category and
 * image are read by the screens; the other columns are accepted and not kept.
 */
public class ServiceClass {

    private final int id;
    private final String name;
    private final String category;
    private final Bitmap image;

    public ServiceClass(int countryId, String category, String id, String recipient_message, String service_name,
                        String service_code, String main_message, Bitmap image, int is_country_specific_service,
                        int is_category_quick_service, int is_quick_service, int is_transfer_provider, String phone_number) {
        this.id = Integer.parseInt(id);
        this.name = service_name;
        this.category = category;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public Bitmap getImage() {
        return image;
    }
}
