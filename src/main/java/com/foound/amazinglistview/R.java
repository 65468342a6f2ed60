package com.foound.amazinglistview;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131558422;
        public static final int hello = 2131558512;

        private string() {
        }
    }

    public static final class layout {
        public static final int main = 2131361873;

        private layout() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher = 2131165622;

        private drawable() {
        }
    }

    public static final class color {
        public static final int application_menu_background = 2131034112;
        public static final int catalog_filtre_gray_bg_color = 2131034114;
        public static final int catalog_filtre_rl_bg_color = 2131034115;
        public static final int catalog_filtre_separation_color = 2131034116;
        public static final int catalog_filtre_slider_rl_bg_color = 2131034117;
        public static final int catalog_produit_engagement_color = 2131034118;
        public static final int catalog_produit_marque_color = 2131034119;
        public static final int catalog_produit_nouveaute_icon_bg_color = 2131034120;
        public static final int chargement_bg = 2131034121;
        public static final int fiche_produit_btn_simuler_bg_color = 2131034149;
        public static final int fiche_produit_btn_simuler_contour_color = 2131034150;
        public static final int fiche_produit_btn_simuler_text_color = 2131034151;
        public static final int fiche_produit_detail_technique_text_color = 2131034152;
        public static final int fiche_produit_points_color = 2131034153;
        public static final int fiche_produit_reliquat_payer_color = 2131034154;
        public static final int fiche_produit_simuler_rl_solide_color = 2131034155;
        public static final int fiche_produit_simuler_rl_strock_color = 2131034156;
        public static final int fiche_produit_simuler_seekbar_bg_color = 2131034157;
        public static final int fiche_produit_simuler_seekbar_progress_color = 2131034158;
        public static final int map_cont = 2131034159;
        public static final int map_pays = 2131034160;
        public static final int nonvalid = 2131034161;
        public static final int numero_util_blue_btn = 2131034165;
        public static final int roaming_bp_content = 2131034173;
        public static final int roaming_bp_title_selected = 2131034174;
        public static final int roaming_bp_title_unselected = 2131034175;
        public static final int roaming_item_selected = 2131034176;
        public static final int roaming_selected = 2131034177;
        public static final int roaming_unselected = 2131034178;
        public static final int spinner = 2131034181;
        public static final int spinnersel = 2131034182;
        public static final int text_orange_apropos = 2131034183;
        public static final int valid = 2131034184;

        private color() {
        }
    }
}
