package program.ecommerce;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import program.globs.Application;
import program.globs.Gest_Lancio;
import program.globs.Globs;
import program.globs.MyHashMap;
import program.globs.Popup_Filter;
import program.globs.componenti.mytableinput.MyTableInput;

/**
 * Screen that turns its filter fields into an SQL condition on the anapro_ article columns.
 */
public class ecom1000 extends Application{
	
	/**
	 * Full condition built by setta_filtri. After a call it always starts with "WHERE", because
	 * the stock condition is added on every call.
	 */
	private String WHERE = null;
	private MyTableInput table = null;
	private MyTableModel table_model = null;
	
	public String setta_filtri(ArrayList<String> sel_filters) {
		
		ArrayList<String[]> tmp_vett = null;
		String tmp_where = "", ret_filters = "";
		String popfilter = null;
		
		//inizializzo condizione WHERE di base con cui mi carico le anagrafiche base
		WHERE = "";
		
		/*
		 * specifico range anagrafica articoli selezionati
		 */
		if(!chk_vett.get("allselect").isSelected()) {
		
			// When not every article is chosen, only the rows selected in the table are kept,
			// joined with OR.
			tmp_where = "";
			
			// Selected view indexes are used directly as indexes into table_model.VETT, so the
			// table's row order must match VETT.
			int rowsel[] = table.getSelectedRows();
			MyHashMap row = null;
			for(int x=0; x<rowsel.length; x++) {
		
				row = table_model.VETT.get(rowsel[x]);
				if(row!=null) 
					tmp_where += " @AND anapro_code = '"+row.getString("anapro_code").replace("'", "''")+"'";
			}
			
			// With nothing selected, the condition matches only an empty code rather than dropping
			// the filter and matching every article.
			if(tmp_where.isEmpty()) tmp_where = " @AND anapro_code = ''";
	
			// Turns " @AND anapro_code = 'A' @AND anapro_code = 'B'" into " @AND ( anapro_code =
			// 'A' OR anapro_code = 'B')". It closes the group, turns every marker into OR, then
			// turns the leading OR back into a marker plus the opening parenthesis. The group must
			// keep a single leading marker so that it is joined with AND to the other conditions.
			tmp_where = tmp_where.concat(")");
			tmp_where = tmp_where.replaceAll("@AND", "OR");
			tmp_where = tmp_where.replaceFirst("OR", "@AND (");
					
			WHERE = WHERE+tmp_where;
		}
		/*
		 * specifico range anagrafica articoli
		 */
		else {
				
			// The code range and code list apply only when both description bounds are empty. Any
			// description bound replaces them.
			if(txt_vett.get("descpro_iniz").getText().isEmpty() && txt_vett.get("descpro_fine").getText().isEmpty()) {
				
				// Hidden fields are ignored even when they still hold text, and every filter below
				// checks visibility the same way. Quotes are doubled so the typed text stays
				// inside the SQL string literal.
				if(txt_vett.get("codepro_iniz").isVisible() && !txt_vett.get("codepro_iniz").getText().isEmpty()) {
			
					tmp_where = " @AND anapro_code >= '"+txt_vett.get("codepro_iniz").getText().replace("'", "''")+"'";
					WHERE = WHERE+tmp_where;
					if(sel_filters!=null && sel_filters.contains("codepro_iniz")) ret_filters+=tmp_where;
				}
		
				if( txt_vett.get("codepro_fine").isVisible() && !txt_vett.get("codepro_fine").getText().isEmpty() ){
						
					tmp_where = " @AND anapro_code <= '"+txt_vett.get("codepro_fine").getText().replace("'", "''")+"'";
					WHERE = WHERE+tmp_where;
					if(sel_filters!=null && sel_filters.contains("codepro_fine")) ret_filters+=tmp_where;
				}
					
				// Filtro sulla lista codici articoli
				popfilter = btn_vett.get("codepro_lis").getFilterWhere("anapro_code", "anapro_code", Popup_Filter.TYPECOL_STR);
				if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);			
			}
					
			if(txt_vett.get("descpro_iniz").isVisible() && !txt_vett.get("descpro_iniz").getText().isEmpty()) {
		
				tmp_where = " @AND anapro_descript >= '"+txt_vett.get("descpro_iniz").getText().replace("'", "''")+"'";
				WHERE = WHERE+tmp_where;
				if(sel_filters!=null && sel_filters.contains("descpro_iniz")) ret_filters+=tmp_where;
			}
					
			if(txt_vett.get("descpro_fine").isVisible() && !txt_vett.get("descpro_fine").getText().isEmpty()) {
		
				tmp_where = " @AND anapro_descript <= '"+txt_vett.get("descpro_fine").getText().replace("'", "''")+"'";
				WHERE = WHERE+tmp_where;
				if(sel_filters!=null && sel_filters.contains("descpro_fine")) ret_filters+=tmp_where;
			}
								
			//specifico situazione articoli
			if(cmb_vett.get("obsoleti").isVisible() && cmb_vett.get("obsoleti").getSelectedIndex()<2) {
				
				if( cmb_vett.get("obsoleti").getSelectedIndex()==0) tmp_where = " @AND anapro_obsoleto = 0";	 
				else if( cmb_vett.get("obsoleti").getSelectedIndex()==1) tmp_where = " @AND anapro_obsoleto = 1";	 
												
				WHERE = WHERE.concat(tmp_where);
				if(sel_filters!=null && sel_filters.contains("obsoleti")) ret_filters+=tmp_where;
			}
			 			
	 		// Filtro Tipo pubblicazione
	 		if( cmb_vett.get("typepubblic").isVisible() && cmb_vett.get("typepubblic").getSelectedIndex()!=1 ){
	 			
	 			if( cmb_vett.get("typepubblic").getSelectedIndex()==0 ) tmp_where = " @AND anapro_ecomm_abil = 1";
	 	        else if( cmb_vett.get("typepubblic").getSelectedIndex()==2 ) tmp_where = " @AND anapro_ecomm_abil = 0";
				
	 			WHERE = WHERE.concat(tmp_where);
				if(sel_filters!=null && sel_filters.contains("typepubblic")) ret_filters+=tmp_where;
	 		}
		}
		
		// Filtro sulla categoria 1
		if(txt_vett.get("catpro_1_iniz").isVisible() && !txt_vett.get("catpro_1_iniz").getText().isEmpty()) {
				
			tmp_where = " @AND anapro_categ_1 >= '"+txt_vett.get("catpro_1_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("catpro_1_iniz")) ret_filters+=tmp_where;
		}
					
		if(txt_vett.get("catpro_1_fine").isVisible() && !txt_vett.get("catpro_1_fine").getText().isEmpty()) {
				
			tmp_where = " @AND anapro_categ_1 <= '"+txt_vett.get("catpro_1_fine").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("catpro_1_fine")) ret_filters+=tmp_where;
		}
			
		// Filtro sulla lista categoria 1
		popfilter = btn_vett.get("catpro_1_lis").getFilterWhere("catprod_code", "anapro_categ_1", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		
		// Filtro sulla categoria 2
		if(txt_vett.get("catpro_2_iniz").isVisible() && !txt_vett.get("catpro_2_iniz").getText().isEmpty()) {
				
			tmp_where = " @AND anapro_categ_2 >= '"+txt_vett.get("catpro_2_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("catpro_2_iniz")) ret_filters+=tmp_where;
		}
					
		if(txt_vett.get("catpro_2_fine").isVisible() && !txt_vett.get("catpro_2_fine").getText().isEmpty()) {
				
			tmp_where = " @AND anapro_categ_2 <= '"+txt_vett.get("catpro_2_fine").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("catpro_2_fine")) ret_filters+=tmp_where;
			
		}
			
		// Filtro sulla lista categoria 2
		popfilter = btn_vett.get("catpro_2_lis").getFilterWhere("catprod_code", "anapro_categ_2", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		
		// Filtro sulla categoria 3
		if(txt_vett.get("catpro_3_iniz").isVisible() && !txt_vett.get("catpro_3_iniz").getText().isEmpty()) {
				
			tmp_where = " @AND anapro_categ_3 >= '"+txt_vett.get("catpro_3_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("catpro_3_iniz")) ret_filters+=tmp_where;
		}
					
		if(txt_vett.get("catpro_3_fine").isVisible() && !txt_vett.get("catpro_3_fine").getText().isEmpty()) {
				
			tmp_where = " @AND anapro_categ_3 <= '"+txt_vett.get("catpro_3_fine").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("catpro_3_fine")) ret_filters+=tmp_where;
		}
			
		// Filtro sulla lista categoria 3
		popfilter = btn_vett.get("catpro_3_lis").getFilterWhere("catprod_code", "anapro_categ_3", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		if(txt_vett.get("gruppo_pro_iniz").isVisible() && !txt_vett.get("gruppo_pro_iniz").getText().isEmpty()) {

			tmp_where = " @AND anapro_gruppo >= '"+txt_vett.get("gruppo_pro_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("gruppo_pro_iniz")) ret_filters+=tmp_where;
		}
					
		if(txt_vett.get("gruppo_pro_fine").isVisible() && !txt_vett.get("gruppo_pro_fine").getText().isEmpty()) {
		
			tmp_where = " @AND anapro_gruppo <= '"+txt_vett.get("gruppo_pro_fine").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("gruppo_pro_fine")) ret_filters+=tmp_where;
		}
					
		// Filtro sulla lista gruppi
		popfilter = btn_vett.get("gruppo_pro_lis").getFilterWhere("grpprod_code", "anapro_gruppo", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		// Filtro sul fornitore abituale 1
		if(txt_vett.get("fornabit_1_iniz").isVisible() && !txt_vett.get("fornabit_1_iniz").getText().isEmpty()) {
				
			tmp_where = " @AND anapro_fornabit_1 >= '"+txt_vett.get("fornabit_1_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("fornabit_1_iniz")) ret_filters+=tmp_where;
		}
					
		if(txt_vett.get("fornabit_1_fine").isVisible() && !txt_vett.get("fornabit_1_fine").getText().isEmpty()) {
		
			tmp_where = " @AND anapro_fornabit_1 <= '"+txt_vett.get("fornabit_1_fine").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("fornabit_1_fine")) ret_filters+=tmp_where;
		}
			
		// Filtro sulla lista fornitori abituali 1
		popfilter = btn_vett.get("fornabit_1_lis").getFilterWhere("clifor_code", "anapro_fornabit_1", Popup_Filter.TYPECOL_INT);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		
		// Filtro sul fornitore abituale 2
		if(txt_vett.get("fornabit_2_iniz").isVisible() && !txt_vett.get("fornabit_2_iniz").getText().isEmpty()) {
				
			tmp_where = " @AND anapro_fornabit_2 >= '"+txt_vett.get("fornabit_2_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("fornabit_2_iniz")) ret_filters+=tmp_where;
		}
					
		if(txt_vett.get("fornabit_2_fine").isVisible() && !txt_vett.get("fornabit_2_fine").getText().isEmpty()) {
		
			tmp_where = " @AND anapro_fornabit_2 <= '"+txt_vett.get("fornabit_2_fine").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("fornabit_2_fine")) ret_filters+=tmp_where;
		}
			
		// Filtro sulla lista fornitori abituali 2
		popfilter = btn_vett.get("fornabit_2_lis").getFilterWhere("clifor_code", "anapro_fornabit_2", Popup_Filter.TYPECOL_INT);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		
		// Filtro sullo sconto
		if(txt_vett.get("sconto_pro_iniz").isVisible() && !txt_vett.get("sconto_pro_iniz").getText().isEmpty()) {
				
			tmp_where = " @AND anapro_sconto >= '"+txt_vett.get("sconto_pro_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("sconto_pro_iniz")) ret_filters+=tmp_where;
		}
					
		if(txt_vett.get("sconto_pro_fine").isVisible() && !txt_vett.get("sconto_pro_fine").getText().isEmpty()) {

			tmp_where = " @AND anapro_sconto <= '"+txt_vett.get("sconto_pro_fine").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("sconto_pro_fine")) ret_filters+=tmp_where;
		}
			
		// Filtro sulla lista tabsconto
		popfilter = btn_vett.get("sconto_pro_lis").getFilterWhere("tabscon_codepro", "anapro_sconto", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
				
		
		// Filtro sulla provvigione
		if(txt_vett.get("provv_pro_iniz").isVisible() && !txt_vett.get("provv_pro_iniz").getText().isEmpty()) {
				
			tmp_where = " @AND anapro_tabprovv >= '"+txt_vett.get("provv_pro_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("provv_pro_iniz")) ret_filters+=tmp_where;
		}
					
		if(txt_vett.get("provv_pro_fine").isVisible() && !txt_vett.get("provv_pro_fine").getText().isEmpty()) {

			tmp_where = " @AND anapro_tabprovv <= '"+txt_vett.get("provv_pro_fine").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("provv_pro_fine")) ret_filters+=tmp_where;
		}
			
		// Filtro sulla lista tabprovv
		popfilter = btn_vett.get("provv_pro_lis").getFilterWhere("tabprovv_codepro", "anapro_tabprovv", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		
		// Filtro sul tabiva
		if(txt_vett.get("codiva_pro_iniz").isVisible() && !txt_vett.get("codiva_pro_iniz").getText().isEmpty()) {
				
			tmp_where = " @AND anapro_iva >= '"+txt_vett.get("codiva_pro_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("codiva_pro_iniz")) ret_filters+=tmp_where;
		}
					
		if(txt_vett.get("codiva_pro_fine").isVisible() && !txt_vett.get("codiva_pro_fine").getText().isEmpty()) {

			tmp_where = " @AND anapro_iva <= '"+txt_vett.get("codiva_pro_fine").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("codiva_pro_fine")) ret_filters+=tmp_where;
		}
			
		// Filtro sulla lista tabiva
		popfilter = btn_vett.get("codiva_pro_lis").getFilterWhere("tabiva_code", "anapro_iva", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		
		// Filtro sul tabmarca
		if(txt_vett.get("marca_pro_iniz").isVisible() && !txt_vett.get("marca_pro_iniz").getText().isEmpty()) {
			
			// Brand, model, size and colour take a single value matched with equality. There is no
			// upper bound field for them.
			tmp_where = " @AND anapro_marca = '"+txt_vett.get("marca_pro_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("marca_pro_iniz")) ret_filters+=tmp_where;
		}
					
		// Filtro sulla lista del tabmarca
		popfilter = btn_vett.get("marca_pro_iniz_lis").getFilterWhere("tabmarca_code", "anapro_marca", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
	
		
		// Filtro sul tabmodello
		if(txt_vett.get("modello_pro_iniz").isVisible() && !txt_vett.get("modello_pro_iniz").getText().isEmpty()) {
			
			tmp_where = " @AND anapro_modello = '"+txt_vett.get("modello_pro_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("modello_pro_iniz")) ret_filters+=tmp_where;
		}
							
		// Filtro sulla lista del tabmodello
		popfilter = btn_vett.get("modello_pro_iniz_lis").getFilterWhere("tabmodello_code", "anapro_modello", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		
		// Filtro sul tabtaglia
		if(txt_vett.get("taglia_pro_iniz").isVisible() && !txt_vett.get("taglia_pro_iniz").getText().isEmpty()) {
			
			tmp_where = " @AND anapro_tabtaglia = '"+txt_vett.get("taglia_pro_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("taglia_pro_iniz")) ret_filters+=tmp_where;
		}
		
		// Filtro sul tabcolore
		if(txt_vett.get("colore_pro_iniz").isVisible() && !txt_vett.get("colore_pro_iniz").getText().isEmpty()) {
			
			tmp_where = " @AND anapro_tabcolore = '"+txt_vett.get("colore_pro_iniz").getText().replace("'", "''")+"'";
			WHERE = WHERE+tmp_where;
			if(sel_filters!=null && sel_filters.contains("colore_pro_iniz")) ret_filters+=tmp_where;
		}	
					
		// Filtro sulla lista gruppi taglie
		popfilter = btn_vett.get("taglia_pro_iniz_lis").getFilterWhere("taggrp_code", "anapro_tabtaglia", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		// Filtro sulla lista gruppi colori
		popfilter = btn_vett.get("colore_pro_iniz_lis").getFilterWhere("colgrp_code", "anapro_tabcolore", Popup_Filter.TYPECOL_STR);
		if( !Globs.checkNullEmpty(popfilter) ) WHERE = WHERE.concat(popfilter);	
		
		// Always added, so WHERE is never empty and always receives the "WHERE" prefix below.
		WHERE = WHERE.concat(" @AND anapro_giacen = 0");
		
		// Each fixkeys entry maps a column name to a list of operator/value pairs, and each pair
		// is added as a further AND condition. Only the value is quoted and has its quotes
		// doubled.
		if(gl.fixkeys!=null) {
			
			Iterator<Map.Entry<String, Object>> keys = gl.fixkeys.entrySet().iterator();
			Map.Entry<String, Object> entry = null;
			while (keys.hasNext()) {
				entry = keys.next(); 
				tmp_vett = (ArrayList<String[]>) entry.getValue();
					
				for (int x=0; x<tmp_vett.size(); x++) 
					WHERE = WHERE.concat(" @AND "+entry.getKey()+" "+tmp_vett.get(x)[Gest_Lancio.PAR_OPER]+" '"+String.valueOf(tmp_vett.get(x)[Gest_Lancio.PAR_VALUE]).replace("'", "''")+"'");
			}
		}
		
		// Must run before the replaceAll, otherwise no marker would be left to become "WHERE".
		WHERE = WHERE.replaceFirst("@AND", "WHERE");
		WHERE = WHERE.replaceAll("@AND", "AND");
		// The returned string gets its own "WHERE" so it reads as a complete clause by itself.
		ret_filters = ret_filters.replaceFirst("@AND", "WHERE");
		ret_filters = ret_filters.replaceAll("@AND", "AND");
		
		return ret_filters;
	}

}
