package program.macellazione;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import program.db.aziendali.Clifor;
import program.db.aziendali.Maccatspe;
import program.db.aziendali.Maclocstaz;
import program.db.aziendali.Macrazze;
import program.db.aziendali.Macstorcapi;
import program.db.aziendali.Tabmat;
import program.globs.Application;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.componenti.MyComboBox;
import program.globs.componenti.MyLabel;
import program.globs.componenti.MyTextField;
import program.vari.Main;

public class mac0100 extends Application {

	/**
	 * The same connection serves both the lookups here and the background weight thread.
	 */
	public Connection conn = null;

	/**
	 * Cost figures are read by key. The keys are the totals (costoalim, costodipe, costoliqu,
	 * costorit, costofarm, costovari, costomac, costomort), giornistalla, the per-period entries
	 * and the macspecie_ fallback values.
	 */
	private MyHashMap vettcosti = null;

	private MyLabel lbl_allevnasc_cod;
	private MyLabel lbl_allevnasc_des;
	private MyLabel lbl_allevnasc_ind;
	private MyLabel lbl_allevnasc_cit;

	private MyLabel lbl_allevingr_cod;
	private MyLabel lbl_allevingr_des;
	private MyLabel lbl_allevingr_ind;
	private MyLabel lbl_allevingr_cit;

	private MyLabel lbl_propr_cod;
	private MyLabel lbl_propr_des;
	private MyLabel lbl_propr_ind;
	private MyLabel lbl_propr_cit;

	private MyLabel lbl_rifsogg_cod;
	private MyLabel lbl_rifsogg_des;
	private MyLabel lbl_rifsogg_ind;
	private MyLabel lbl_rifsogg_cit;

	private MyLabel lbl_fiera_cod;
	private MyLabel lbl_fiera_des;
	private MyLabel lbl_fiera_ind;
	private MyLabel lbl_fiera_cit;

	private MyLabel lbl_locstaz_des;
	private MyLabel lbl_catspec_des;
	private MyLabel lbl_razza_des;
	private MyLabel lbl_macell_des;
	private MyLabel lbl_matmac_des;
	private MyLabel lbl_matsez_des;
	private MyLabel lbl_matlav_des;
	private MyLabel lbl_clivivo_des;
	private MyLabel lbl_etacapo;

	@Override
	public void settaText(Component comp) {

		try {
			ResultSet clifor = null;
			ResultSet tabmat = null;
			ResultSet maccatspe = null;
			ResultSet macrazze = null;
			ResultSet maclocstaz = null;

			// A null comp refreshes every label. Otherwise a block runs only for the field that
			// raised the event, and only if its text changed.
			if ((comp == null) || (comp.equals(txt_vett.get("anacap_allevnasc")) && txt_vett.get("anacap_allevnasc").isTextChanged())) {
				// The labels are cleared first, so a blanked or changed code never keeps the old
				// description.
				lbl_allevnasc_cod.setText("");
				lbl_allevnasc_des.setText("");
				lbl_allevnasc_ind.setText("");
				lbl_allevnasc_cit.setText("");

				// A code of 0 means no value, so no lookup is made and the labels stay empty.
				if (!((MyTextField) txt_vett.get("anacap_allevnasc")).getInt().equals(0)) {
					clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, ((MyTextField) txt_vett.get("anacap_allevnasc")).getInt());
					// STR_NODATA is set before the lookup, so it stays visible when no record
					// matches the code.
					lbl_allevnasc_des.setText(Globs.STR_NODATA);
					if (clifor != null) {
						// The company-code line appears only when clifor_macazi is non-null and
						// non-empty.
						if ((clifor.getString("clifor_macazi") != null) && !clifor.getString("clifor_macazi").isEmpty()) lbl_allevnasc_cod.setText("Codice Azienda: " + clifor.getString("clifor_macazi"));
						lbl_allevnasc_des.setText(clifor.getString("clifor_ragsoc"));
						lbl_allevnasc_ind.setText(clifor.getString("clifor_ragind"));
						lbl_allevnasc_cit.setText(des_reg_naz(clifor));
					}
				}
			}

			if ((comp == null) || (comp.equals(txt_vett.get("anacap_allevingr")) && txt_vett.get("anacap_allevingr").isTextChanged())) {
				lbl_allevingr_cod.setText("");
				lbl_allevingr_des.setText("");
				lbl_allevingr_ind.setText("");
				lbl_allevingr_cit.setText("");

				if (!((MyTextField) txt_vett.get("anacap_allevingr")).getInt().equals(0)) {
					clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, ((MyTextField) txt_vett.get("anacap_allevingr")).getInt());
					lbl_allevingr_des.setText(Globs.STR_NODATA);
					if (clifor != null) {
						if ((clifor.getString("clifor_macazi") != null) && !clifor.getString("clifor_macazi").isEmpty()) lbl_allevingr_cod.setText("Codice Azienda: " + clifor.getString("clifor_macazi"));
						lbl_allevingr_des.setText(clifor.getString("clifor_ragsoc"));
						lbl_allevingr_ind.setText(clifor.getString("clifor_ragind"));
						lbl_allevingr_cit.setText(des_reg_naz(clifor));
					}
				}
			}

			if ((comp == null) || (comp.equals(txt_vett.get("anacap_propr")) && txt_vett.get("anacap_propr").isTextChanged())) {
				lbl_propr_cod.setText("");
				lbl_propr_des.setText("");
				lbl_propr_ind.setText("");
				lbl_propr_cit.setText("");

				if (!((MyTextField) txt_vett.get("anacap_propr")).getInt().equals(0)) {
					clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, ((MyTextField) txt_vett.get("anacap_propr")).getInt());
					lbl_propr_des.setText(Globs.STR_NODATA);
					if (clifor != null) {
						if ((clifor.getString("clifor_macazi") != null) && !clifor.getString("clifor_macazi").isEmpty()) lbl_propr_cod.setText("Codice Azienda: " + clifor.getString("clifor_macazi"));
						lbl_propr_des.setText(clifor.getString("clifor_ragsoc"));
						lbl_propr_ind.setText(clifor.getString("clifor_ragind"));
						lbl_propr_cit.setText(des_reg_naz(clifor));
					}
				}
			}

			if ((comp == null) || (comp.equals(txt_vett.get("anacap_rifsogg")) && txt_vett.get("anacap_rifsogg").isTextChanged())) {
				lbl_rifsogg_cod.setText("");
				lbl_rifsogg_des.setText("");
				lbl_rifsogg_ind.setText("");
				lbl_rifsogg_cit.setText("");

				if (!((MyTextField) txt_vett.get("anacap_rifsogg")).getInt().equals(0)) {
					clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, ((MyTextField) txt_vett.get("anacap_rifsogg")).getInt());
					lbl_rifsogg_des.setText(Globs.STR_NODATA);
					if (clifor != null) {
						if ((clifor.getString("clifor_macazi") != null) && !clifor.getString("clifor_macazi").isEmpty()) lbl_rifsogg_cod.setText("Codice Azienda: " + clifor.getString("clifor_macazi"));
						lbl_rifsogg_des.setText(clifor.getString("clifor_ragsoc"));
						lbl_rifsogg_ind.setText(clifor.getString("clifor_ragind"));
						lbl_rifsogg_cit.setText(des_reg_naz(clifor));
					}
				}
			}

			if ((comp == null) || (comp.equals(txt_vett.get("anacap_fiera")) && txt_vett.get("anacap_fiera").isTextChanged())) {
				lbl_fiera_cod.setText("");
				lbl_fiera_des.setText("");
				lbl_fiera_ind.setText("");
				lbl_fiera_cit.setText("");

				if (!((MyTextField) txt_vett.get("anacap_fiera")).getInt().equals(0)) {
					clifor = Clifor.findrecord(conn, Clifor.TYPE_FOR, ((MyTextField) txt_vett.get("anacap_fiera")).getInt());
					lbl_fiera_des.setText(Globs.STR_NODATA);
					if (clifor != null) {
						if ((clifor.getString("clifor_macazi") != null) && !clifor.getString("clifor_macazi").isEmpty()) lbl_fiera_cod.setText("Codice Azienda: " + clifor.getString("clifor_macazi"));
						lbl_fiera_des.setText(clifor.getString("clifor_ragsoc"));
						lbl_fiera_ind.setText(clifor.getString("clifor_ragind"));
						lbl_fiera_cit.setText(des_reg_naz(clifor));
					}
				}
			}

			if ((comp == null) || (comp.equals(txt_vett.get("anacap_locstaz")) && txt_vett.get("anacap_locstaz").isTextChanged())) {
				lbl_locstaz_des.setText("");

				// Text codes skip the lookup when empty. A non-empty code with no record shows
				// STR_NODATA.
				if (!((MyTextField) txt_vett.get("anacap_locstaz")).getText().isEmpty()) {
					maclocstaz = Maclocstaz.findrecord(conn, ((MyTextField) txt_vett.get("anacap_locstaz")).getText());
					lbl_locstaz_des.setText(Globs.STR_NODATA);
					if (maclocstaz != null) {
						lbl_locstaz_des.setText(maclocstaz.getString("maclocstaz_descript"));
					}
				}
			}

			if ((comp == null) || (comp.equals(txt_vett.get("anacap_catspec")) && txt_vett.get("anacap_catspec").isTextChanged())) {
				lbl_catspec_des.setText("");

				// Category and breed are looked up by species plus code. With no species selected,
				// the label stays blank even if a code is typed.
				if ((((MyComboBox) cmb_vett.get("anacap_specie")).getSelectedItem() != null) && !((MyTextField) txt_vett.get("anacap_catspec")).getText().isEmpty()) {
					maccatspe = Maccatspe.findrecord(conn, ((MyComboBox) cmb_vett.get("anacap_specie")).getSelectedItem().toString(), ((MyTextField) txt_vett.get("anacap_catspec")).getText());
					lbl_catspec_des.setText(Globs.STR_NODATA);
					if (maccatspe != null) {
						lbl_catspec_des.setText(maccatspe.getString("maccatspe_descript"));
					}
				}
			}

			if ((comp == null) || (comp.equals(txt_vett.get("anacap_razza")) && txt_vett.get("anacap_razza").isTextChanged())) {
				lbl_razza_des.setText("");

				if ((((MyComboBox) cmb_vett.get("anacap_specie")).getSelectedItem() != null) && !((MyTextField) txt_vett.get("anacap_razza")).getText().isEmpty()) {
					macrazze = Macrazze.findrecord(conn, ((MyComboBox) cmb_vett.get("anacap_specie")).getSelectedItem().toString(), ((MyTextField) txt_vett.get("anacap_razza")).getText());
					lbl_razza_des.setText(Globs.STR_NODATA);
					if (macrazze != null) {
						lbl_razza_des.setText(macrazze.getString("macrazze_descript"));
					}
				}
			}

			// Label handling for this field is left entirely to Clifor.findrecord_obj.
			if ((comp == null) || (comp.equals(txt_vett.get("anacap_macell")) && txt_vett.get("anacap_macell").isTextChanged())) {
				Clifor.findrecord_obj(conn, Clifor.TYPE_FOR, (MyTextField) txt_vett.get("anacap_macell"), lbl_macell_des, null);
			}

			if ((comp == null) || (comp.equals(txt_vett.get("anacap_matmac")) && txt_vett.get("anacap_matmac").isTextChanged())) {
				lbl_matmac_des.setText("");

				if (!((MyTextField) txt_vett.get("anacap_matmac")).getText().isEmpty()) {
					tabmat = Tabmat.findrecord(conn, ((MyTextField) txt_vett.get("anacap_matmac")).getText());
					lbl_matmac_des.setText(Globs.STR_NODATA);
					if (tabmat != null) {
						lbl_matmac_des.setText(tabmat.getString("tabmat_ragsoc"));
					}
				}
			}

			if ((comp == null) || (comp.equals(txt_vett.get("anacap_matsez")) && txt_vett.get("anacap_matsez").isTextChanged())) {
				lbl_matsez_des.setText("");

				if (!((MyTextField) txt_vett.get("anacap_matsez")).getText().isEmpty()) {
					tabmat = Tabmat.findrecord(conn, ((MyTextField) txt_vett.get("anacap_matsez")).getText());
					lbl_matsez_des.setText(Globs.STR_NODATA);
					if (tabmat != null) {
						lbl_matsez_des.setText(tabmat.getString("tabmat_ragsoc"));
					}
				}
			}

			if ((comp == null) || (comp.equals(txt_vett.get("anacap_matlav")) && txt_vett.get("anacap_matlav").isTextChanged())) {
				lbl_matlav_des.setText("");

				if (!((MyTextField) txt_vett.get("anacap_matlav")).getText().isEmpty()) {
					tabmat = Tabmat.findrecord(conn, ((MyTextField) txt_vett.get("anacap_matlav")).getText());
					lbl_matlav_des.setText(Globs.STR_NODATA);
					if (tabmat != null) {
						lbl_matlav_des.setText(tabmat.getString("tabmat_ragsoc"));
					}
				}
			}

			if ((comp == null) || (comp.equals(txt_vett.get("anacap_clivivo")) && txt_vett.get("anacap_clivivo").isTextChanged())) {
				// This lookup uses TYPE_CLI, while every other party field in this method uses
				// TYPE_FOR.
				Clifor.findrecord_obj(conn, Clifor.TYPE_CLI, (MyTextField) txt_vett.get("anacap_clivivo"), lbl_clivivo_des, null);
			}

			// Età del capo =========================================================================================================

			lbl_etacapo.setText(Globs.DEF_STRING);

			Calendar dtnas = null;
			Calendar dtusc = null;

			dtnas = Globs.chartocalendar(txt_vett.get("anacap_dtnasc").getDateDB());

			// The end of the age span is the first date found among slaughter, death and stall
			// exit. If none is set, today is used. For example, born 2023-01-15 and slaughtered
			// 2024-03-10 gives 1 Y, 1 M, 24 GG.
			if (dtnas != null) {
				dtusc = Globs.chartocalendar(txt_vett.get("anacap_dtmac").getDateDB());
				if (dtusc == null) dtusc = Globs.chartocalendar(txt_vett.get("anacap_dtmorte").getDateDB());
				if (dtusc == null) dtusc = Globs.chartocalendar(txt_vett.get("anacap_dtuscsta").getDateDB());
				if (dtusc == null) dtusc = Calendar.getInstance();

				if (dtusc != null) {
					// Calendar months start at 0 and LocalDate months start at 1, hence the +1.
					LocalDate ldnas = LocalDate.of(dtnas.get(Calendar.YEAR), dtnas.get(Calendar.MONTH) + 1, dtnas.get(Calendar.DATE));
					LocalDate ldusc = LocalDate.of(dtusc.get(Calendar.YEAR), dtusc.get(Calendar.MONTH) + 1, dtusc.get(Calendar.DATE));
					if ((ldnas != null) && (ldusc != null)) {
						Period diff = Period.between(ldnas, ldusc);
						if (diff != null) {
							lbl_etacapo.setText(String.format("<HTML><STRONG>Et\u00e0 del capo: %d Y, %d M, %d GG</STRONG></HTML>", diff.getYears(), diff.getMonths(), diff.getDays()));
						}
					}
				}
			}

			// The total adds purchase, miscellaneous and every cost from vettcosti. Slaughter cost
			// is added only when a slaughter date exists. Otherwise death cost is added only when
			// a death date exists, so the two are never summed together.
			Double costocompless = txt_vett.get("anacap_costoacq").getDouble() + txt_vett.get("anacap_costovari").getDouble();

			costocompless += vettcosti.getDouble("costoalim") + vettcosti.getDouble("costodipe") + vettcosti.getDouble("costoliqu") + vettcosti.getDouble("costorit") + vettcosti.getDouble("costofarm") + vettcosti.getDouble("costovari");

			if (!Globs.checkNullEmptyDate(txt_vett.get("anacap_dtmac").getText())) {
				costocompless += vettcosti.getDouble("costomac");

			} else if (!Globs.checkNullEmptyDate(txt_vett.get("anacap_dtmorte").getText())) {
				costocompless += vettcosti.getDouble("costomort");
			}

			Double costomedgiorn = Globs.DEF_DOUBLE;
			// The average is computed only when both the total and the stall days are non-zero,
			// which avoids a division by zero. For example, 1200.00 over 300 days gives 4.00 per
			// day.
			if (!costocompless.equals(Globs.DEF_DOUBLE) && !vettcosti.getInt("giornistalla").equals(Globs.DEF_INT)) {
				costomedgiorn = (Double) (costocompless / vettcosti.getInt("giornistalla").intValue());
			}

			// Compongo il ToolTip per vedere il calcolo utilizzato
			// aggiungo le key alla lista dates

			final ArrayList<String> vett_dates = new ArrayList<String>();
			// Each key "giorni_<date>" marks the start date of one cost period. The date part
			// becomes the sort and lookup key for the matching "costoalim_", "costodipe_" and
			// "costoliqu_" entries.
			for (Map.Entry<String, Object> entry : vettcosti.entrySet()) {
				if (entry.getKey().startsWith("giorni_")) {
					vett_dates.add(entry.getKey().replace("giorni_", ""));
				}
			}
			if (vett_dates.size() > 0) { // abbiamo vari campi data
				// ordino l'array, in modo tale che, quando si compone la stringa, la data sia in ordine
				Collections.sort(vett_dates, new Comparator<String>() {
					public int compare(String o1, String o2) {
						return o1.compareTo(o2);
					}
				});
				String tooltip_str = "<html><BR><strong><font color=red>Calcolo utilizzato (Tabella Costi):</strong></font><BR>%s<BR><BR></html>";
				String tooltip = Globs.DEF_STRING;
				for (int x = 0; x < vett_dates.size(); x++) {
					// A period appears in a cost's tooltip only if vettcosti holds that cost for
					// the same date. If no period matches, the tooltip is left as it was.
					if (vettcosti.containsKey("costoalim_" + vett_dates.get(x))) {
						tooltip += "<BR>&emsp;&emsp; - dal " + Globs.convdate(Globs.DATE_VIS, Globs.TYPE_DATE, vett_dates.get(x)) + ": " + vettcosti.getInt("giorni_" + vett_dates.get(x)) + " giorni a " + Globs.convDouble(vettcosti.getDouble("costoalim_" + vett_dates.get(x)), "###,##0.00", false) + " " + Main.gv.smbconto;
					}
				}
				if (!tooltip.isEmpty()) {
					lbl_vett.get("anacap_costoalim").setToolTipText(String.format(tooltip_str, tooltip));
				}

				tooltip = Globs.DEF_STRING;
				for (int x = 0; x < vett_dates.size(); x++) {
					if (vettcosti.containsKey("costodipe_" + vett_dates.get(x))) {
						tooltip += "<BR>&emsp;&emsp; - dal " + Globs.convdate(Globs.DATE_VIS, Globs.TYPE_DATE, vett_dates.get(x)) + ": " + vettcosti.getInt("giorni_" + vett_dates.get(x)) + " giorni a " + Globs.convDouble(vettcosti.getDouble("costodipe_" + vett_dates.get(x)), "###,##0.00", false) + " " + Main.gv.smbconto;
					}
				}
				if (!tooltip.isEmpty()) {
					lbl_vett.get("anacap_costodipe").setToolTipText(String.format(tooltip_str, tooltip));
				}

				tooltip = Globs.DEF_STRING;
				for (int x = 0; x < vett_dates.size(); x++) {
					if (vettcosti.containsKey("costoliqu_" + vett_dates.get(x))) {
						tooltip += "<BR>&emsp;&emsp; - dal " + Globs.convdate(Globs.DATE_VIS, Globs.TYPE_DATE, vett_dates.get(x)) + ": " + vettcosti.getInt("giorni_" + vett_dates.get(x)) + " giorni a " + Globs.convDouble(vettcosti.getDouble("costoliqu_" + vett_dates.get(x)), "###,##0.00", false) + " " + Main.gv.smbconto;
					}
				}
				if (!tooltip.isEmpty()) {
					lbl_vett.get("anacap_costoliqu").setToolTipText(String.format(tooltip_str, tooltip));
				}
			} else if (vettcosti.containsKey("macspecie_giorni")) { // nessun campo data, calcolo preso dalla tabella macspecie
				String tooltip_str = "<html><BR><strong><font color=red>Calcolo utilizzato (Tabella Specie):</strong></font><BR>%s<BR><BR></html>";
				lbl_vett.get("anacap_costoalim").setToolTipText(String.format(tooltip_str, "&emsp;&emsp; - " + vettcosti.getInt("macspecie_giorni") + " giorni a " + Globs.convDouble(vettcosti.getDouble("macspecie_costoalim"), "###,##0.00", false) + " " + Main.gv.smbconto));
				lbl_vett.get("anacap_costodipe").setToolTipText(String.format(tooltip_str, "&emsp;&emsp; - " + vettcosti.getInt("macspecie_giorni") + " giorni a " + Globs.convDouble(vettcosti.getDouble("macspecie_costodipe"), "###,##0.00", false) + " " + Main.gv.smbconto));
				lbl_vett.get("anacap_costoliqu").setToolTipText(String.format(tooltip_str, "&emsp;&emsp; - " + vettcosti.getInt("macspecie_giorni") + " giorni a " + Globs.convDouble(vettcosti.getDouble("macspecie_costoliqu"), "###,##0.00", false) + " " + Main.gv.smbconto));
			}

			lbl_vett.get("anacap_costoalim").setText(Globs.convDouble(vettcosti.getDouble("costoalim"), "###,##0.00", false));
			lbl_vett.get("anacap_costodipe").setText(Globs.convDouble(vettcosti.getDouble("costodipe"), "###,##0.00", false));
			lbl_vett.get("anacap_costoliqu").setText(Globs.convDouble(vettcosti.getDouble("costoliqu"), "###,##0.00", false));
			lbl_vett.get("anacap_costorit").setText(Globs.convDouble(vettcosti.getDouble("costorit"), "###,##0.00", false));

			// The slaughter and death costs are always shown. They are struck through when their
			// date is empty, matching their exclusion from the total above.
			if (!Globs.checkNullEmptyDate(txt_vett.get("anacap_dtmac").getText())) {
				lbl_vett.get("anacap_costomac").setText(Globs.convDouble(vettcosti.getDouble("costomac"), "###,##0.00", false));
			} else {
				lbl_vett.get("anacap_costomac").setText("<html><strike>" + Globs.convDouble(vettcosti.getDouble("costomac"), "###,##0.00", false) + "</strike></html>");
			}

			lbl_vett.get("anacap_costofarm").setText(Globs.convDouble(vettcosti.getDouble("costofarm"), "###,##0.00", false));

			if (!Globs.checkNullEmptyDate(txt_vett.get("anacap_dtmorte").getText())) {
				lbl_vett.get("anacap_costomort").setText(Globs.convDouble(vettcosti.getDouble("costomort"), "###,##0.00", false));
			} else {
				lbl_vett.get("anacap_costomort").setText("<html><strike>" + Globs.convDouble(vettcosti.getDouble("costomort"), "###,##0.00", false) + "</strike></html>");
			}

			lbl_vett.get("maccosti_costovari").setText(Globs.convDouble(vettcosti.getDouble("costovari"), "###,##0.00", false));
			lbl_vett.get("costomedgiorn").setText(Globs.convDouble(costomedgiorn, "###,##0.00", false) + " " + Main.gv.smbconto);
			lbl_vett.get("costocompless").setText(Globs.convDouble(costocompless, "###,##0.00", false) + " " + Main.gv.smbconto);
			lbl_vett.get("giostallacost").setText("" + vettcosti.getInt("giornistalla"));

			// Calcolo incremento di peso e giorni di stalla ========================================================================

			Thread t2 = new Thread(new Runnable() {
				@Override
				public void run() {
					Double incpeso = Globs.DEF_DOUBLE;
					Double incmedgiorn = Globs.DEF_DOUBLE;
					Integer giornistalla = Globs.DEF_INT;
					ResultSet rs = null;
					try {
						// Both weights must be non-zero. For example, 650 at slaughter minus 400
						// live gives incpeso 250. Over 125 stall days, incmedgiorn is 2.000 Kg per
						// day.
						if (!((MyTextField) txt_vett.get("anacap_pesovivo")).getDouble().equals(Globs.DEF_DOUBLE) && !((MyTextField) txt_vett.get("anacap_pesomac")).getDouble().equals(Globs.DEF_DOUBLE)) {
							incpeso = ((MyTextField) txt_vett.get("anacap_pesomac")).getDouble() - ((MyTextField) txt_vett.get("anacap_pesovivo")).getDouble();
							if (!incpeso.equals(Globs.DEF_DOUBLE)) {
								String dting = ((MyTextField) txt_vett.get("anacap_dtingsta")).getDateDB();
								// When a stall location is set, the entry date is replaced by the
								// latest history modification date recorded for that same
								// location. It is replaced only if such a date exists.
								if (!Globs.checkNullEmpty(((MyTextField) txt_vett.get("anacap_locstaz")).getText())) {
									String maxdting = Globs.DEF_STRING;
									rs = Macstorcapi.findrecord(conn, ((MyComboBox) cmb_vett.get("anacap_specie")).getSelectedItem().toString(), ((MyTextField) txt_vett.get("anacap_codcapo")).getText(), ((MyTextField) txt_vett.get("anacap_anno")).getText(), ((MyTextField) txt_vett.get("anacap_codcapo")).getInt(), null, null);
									if (rs != null) {
										// The loop reads the current row before advancing, so it
										// relies on findrecord returning the cursor already on the
										// first row. It ends only when isAfterLast is true.
										while (true) {
											if (rs.isAfterLast()) {
												if (!Globs.checkNullEmptyDate(maxdting)) dting = maxdting;
												break;
											}
											if (((MyTextField) txt_vett.get("anacap_locstaz")).getText().equalsIgnoreCase(rs.getString("macstorcapi_locstaz")) && !Globs.checkNullEmptyDate(rs.getString("macstorcapi_dtmodif"))) {
												// The latest date is chosen by string comparison, so
												// this relies on the stored date text sorting in
												// chronological order.
												if (rs.getString("macstorcapi_dtmodif").compareTo(maxdting) > 0) {
													maxdting = rs.getString("macstorcapi_dtmodif");
												}
											}
											rs.next();
										}
									}
								}
								if (!Globs.checkNullEmptyDate(dting) && !Globs.checkNullEmptyDate(((MyTextField) txt_vett.get("anacap_dtmac")).getText())) {
									// Math.abs makes the day count independent of the order of the
									// two dates. Zero days leaves incmedgiorn at its default, so
									// there is no division by zero.
									giornistalla = Math.abs(Globs.getDiffDate(Calendar.DATE, dting, ((MyTextField) txt_vett.get("anacap_dtmac")).getDateDB()));
									if ((giornistalla != null) && !giornistalla.equals(Globs.DEF_INT)) {
										incmedgiorn = (Double) (incpeso / giornistalla.intValue());
									}
								}
							}
						}
					} catch (SQLException e) {
						Globs.gest_errore(context, e, true, true);
					} finally {
						((MyLabel) lbl_vett.get("incpeso")).setText(Globs.convDouble(incpeso, "###,##0.00", false) + " Kg");
						((MyLabel) lbl_vett.get("incmedgiorn")).setText(Globs.convDouble(incmedgiorn, "###,##0.000", false) + " Kg");
						((MyLabel) lbl_vett.get("giostallapeso")).setText("" + giornistalla);
						try {
							if (rs != null) rs.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			});
			t2.start();

			// These result sets are closed after t2 starts. The thread opens its own result set
			// and closes it in its own finally block.
			if (clifor != null) clifor.close();
			if (tabmat != null) tabmat.close();
			if (maccatspe != null) maccatspe.close();
			if (macrazze != null) macrazze.close();
			if (maclocstaz != null) maclocstaz.close();

		} catch (SQLException e) {
			Globs.gest_errore(context, e, true, false);
		}
	}

}
