/*
 * Adapts a list of sales rows, each a map of string fields, to a ListView, and also turns rows
 * into TDocumento objects and sums their quantities, discounts and bases. getView reads a row's
 * fields, builds a document number from its series, type and number, then finds the LinearLayout
 * three levels above the list. That container's id, and for one id its tag, decides which row
 * layout is inflated and which fields are shown. A ViewHolder kept in each row view's tag holds
 * the looked-up TextViews, so recycled views skip the lookup.
 */
package com.galriren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.erp.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class VentasAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<HashMap<String,String>> lineas;
    private DecimalFormat df2= ERPMobile.doble2dec;

    public VentasAdapter(Context context,ArrayList<HashMap<String,String>> lineasVentas) {

        mInflater = LayoutInflater.from(context);
        // Keeps a reference to the caller's list, not a copy, so later changes to it show up in
        // getCount, getView and getTotales.
        lineas=lineasVentas;

    }

    public int getCount() {
        return lineas.size();
    }

    public HashMap<String,String> getItem(int position) {
        return lineas.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an id only stays stable while the list order does not
        // change.
        return position;
    }

    /**
     * Builds a TDocumento from the row's key fields. Each number is parsed as a double and then
     * truncated to int, so "12.0" gives 12. A missing key throws a NullPointerException from
     * toString, which reaches the caller.
     */
    public TDocumento getItemDoc(int position){

        TDocumento Documento=new TDocumento();

        Documento.setTipo_((int) Double.parseDouble(lineas.get(position).get("tipo_").toString()));
        Documento.getSerie().setSerie_((int) Double.parseDouble(lineas.get(position).get("serie_").toString()));
        Documento.setDocumento_((int) Double.parseDouble(lineas.get(position).get("documento_").toString()));

        // The invoice series takes the same serie_ value as the document series; only the invoice
        // number is read from its own field, documento_fac.
        Documento.getSerieFac().setSerie_((int) Double.parseDouble(lineas.get(position).get("serie_").toString()));
        Documento.setDocumento_fac((int) Double.parseDouble(lineas.get(position).get("documento_fac").toString()));
        // Boolean.valueOf yields true only for "true" in any letter case; any other text, such as
        // "1", gives false.
        Documento.setFacturado(Boolean.valueOf(lineas.get(position).get("facturado").toString()));

        return Documento;

    }

    public boolean isEnabled(int position) {

        return true;

    }

    /**
     * Sums cantidad, imp_dto and base over all rows and returns them under the keys "cantidad",
     * "dto" and "base"; an empty list gives three zeros.
     */
    public HashMap<String,Double> getTotales(){

        Iterator<HashMap<String, String>> iter=lineas.iterator();
        HashMap<String,Double> totales=new HashMap<String, Double>();
        double cantidad=0;
        double dto=0;
        double base=0;

        while (iter.hasNext()){

            // When a field of a row fails to parse, the rest of that row is skipped, but fields
            // added before the failure stay in the totals. So a row with a good cantidad and
            // imp_dto but a bad base still adds its cantidad and dto.
            try{

                HashMap<String, String> linea=iter.next();

                cantidad=cantidad+Double.parseDouble(linea.get("cantidad").toString());
                dto=dto+Double.parseDouble(linea.get("imp_dto").toString());
                base=base+Double.parseDouble(linea.get("base").toString());

            }catch (Exception e){

            }

        }

        totales.put("cantidad",Double.valueOf(cantidad));
        totales.put("dto",Double.valueOf(dto));
        totales.put("base",Double.valueOf(base));

        return totales;
}

    /**
     * Text fields are read first, each in its own try, so a missing one keeps its default of "" or
     * 0. The number formatting and view building run inside one outer try; a failure there shows a
     * toast and returns convertView as it was passed in.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        String documento="";
        String articulo="";
        String cliente="";
        Date fecha=null;
        double cantidad=0;
        double pvp=0;
        double dto=0;
        double base=0;

        try{

            // Builds "code - description": articulo_ "A12" and concepto "Tornillo" give "A12 -
            // Tornillo". If articulo_ is missing, only the concepto remains.
            articulo=lineas.get(position).get("articulo_").toString()+" - ";

        }catch (Exception e){

        }

        try{

            articulo=articulo+lineas.get(position).get("concepto").toString();

        }catch (Exception e){

        }

        try{

            // Same pattern for the customer, "cliente_ - nombre_cliente", falling back to the name
            // alone.
            cliente=lineas.get(position).get("cliente_").toString()+" - ";

        }catch (Exception e){

        }

        try{

            cliente=cliente+lineas.get(position).get("nombre_cliente").toString();

        }catch (Exception e){

        }

        try{

            SimpleDateFormat sqlDate= ERPMobile.SQLiteDateFormat;
            SimpleDateFormat stdDate=ERPMobile.dateFormat;

            // Integer.valueOf needs a plain integer string here. A value like "10.0" throws and is
            // handled by the outer catch, whereas getItemDoc accepts it.
            int tipo_=Integer.valueOf(lineas.get(position).get("tipo_").toString());

            boolean facturado=false;

            try{

                facturado=Boolean.valueOf(lineas.get(position).get("facturado").toString());

            }catch (Exception e){

            }

            String serie= String.valueOf(lineas.get(position).get("serie_").toString());
            String numero= lineas.get(position).get("documento_").toString();
            String numeroFac= lineas.get(position).get("documento_fac").toString();

            // Prefijo del numero segun el tipo de documento
            if (tipo_==80 || tipo_==9){
                // The one-letter prefixes are padded to six digits and the unprefixed case to
                // seven. For example, documento_ 42 gives "P000042" for tipo_ 80 or 9 and
                // "0000042" for a type not listed.
                numero=("P"+String.format("%06d",Integer.valueOf(numero)));
            }else if(tipo_==10 && facturado){
                // This test must come before the plain tipo_ 10 branch, so an invoiced row shows
                // "F" with its documento_fac number instead of "A" with documento_.
                numero=("F"+String.format("%06d", Integer.valueOf(numeroFac)));
            }else if(tipo_==10 || tipo_==81){
                numero=("A"+String.format("%06d",Integer.valueOf(numero)));
            }else if(tipo_==11){
                numero=("F"+String.format("%06d",Integer.valueOf(numero)));
            }else if(tipo_==82){
                numero=("F"+String.format("%06d",Integer.valueOf(numeroFac)));
            }else{
                numero=(String.format("%07d",Integer.valueOf(numero)));
            }

            // For example, serie_ "2", tipo_ 11 and documento_ 7 give "2/F000007".
            documento=serie+"/"+numero;

            try{

                // The date is parsed with the SQLite pattern and shown later with the standard
                // pattern. A missing or unparsable date leaves fecha null and the date text empty.
                fecha=sqlDate.parse(lineas.get(position).get("fecha").toString());

            }catch (Exception e){

            }

            // The four numbers share one try, so a failure keeps the values parsed before it and
            // leaves the rest at 0.
            try{

                cantidad=Double.parseDouble(lineas.get(position).get("cantidad").toString());
                pvp=Double.parseDouble(lineas.get(position).get("precio").toString());
                dto=Double.parseDouble(lineas.get(position).get("imp_dto").toString());
                base=Double.parseDouble(lineas.get(position).get("base").toString());

            }catch (Exception e){

            }

            // Gives the id checks below an object to test when the walk up from the ListView
            // fails.
            LinearLayout linearLayout= new LinearLayout(ERPMobile.context);

            try{
                // Expects the ListView inside a FrameLayout, inside another FrameLayout, inside
                // the LinearLayout whose id names the screen. A different hierarchy throws
                // ClassCastException, which is caught here and leaves the fallback layout.
                linearLayout=(LinearLayout) ((FrameLayout) ((FrameLayout) ((ListView) parent).getParent()).getParent()).getParent();
            }catch (Exception e){

            }

            if (convertView == null) {

                holder = new ViewHolder();

                // The row layout is chosen only when a view is first created; recycled views keep
                // that choice through their holder.
                if(linearLayout.getId()==R.id.articulo_ventas_layout_ultimas_ventas){

                    // The container's tag selects between the customer-summary layout and the
                    // line-detail layout of the same screen.
                    if (linearLayout.getTag()=="Ventas por clientes"){

                        convertView = mInflater.inflate(R.layout.item_articulo_ventas_clientes, null);

                        // The customer-summary layout has no document, date or price views, so
                        // detached TextViews stand in for them. The setText calls below then need
                        // no null checks, and nothing from these views is displayed.
                        holder.tv_documento=new TextView(convertView.getContext());
                        holder.tv_fecha=new TextView(convertView.getContext());

                        holder.tv_articulo= (TextView)convertView.findViewById(R.id.item_articulo_ventas_tv_cliente);
                        holder.tv_cantidad= (TextView)convertView.findViewById(R.id.item_articulo_ventas_tv_cantidad);
                        holder.tv_pvp=new TextView(convertView.getContext());
                        holder.tv_dto= (TextView)convertView.findViewById(R.id.item_articulo_ventas_tv_dto);
                        holder.tv_base= (TextView)convertView.findViewById(R.id.item_articulo_ventas_tv_base);

                        holder.tv_fecha.setVisibility(View.GONE);
                        holder.tv_documento.setVisibility(View.GONE);
                        holder.tv_pvp.setVisibility(View.GONE);

                    }else if (linearLayout.getTag()=="Ventas por lineas"){

                        convertView = mInflater.inflate(R.layout.item_articulo_ventas_lineas, null);

                        holder.tv_documento= (TextView)convertView.findViewById(R.id.item_articulo_ventas_tv_documento);
                        holder.tv_fecha= (TextView)convertView.findViewById(R.id.item_articulo_ventas_tv_fecha);

                        holder.tv_articulo= (TextView)convertView.findViewById(R.id.item_articulo_ventas_tv_cliente);
                        holder.tv_cantidad= (TextView)convertView.findViewById(R.id.item_articulo_ventas_tv_cantidad);
                        holder.tv_pvp= (TextView)convertView.findViewById(R.id.item_articulo_ventas_tv_pvp);
                        holder.tv_dto= (TextView)convertView.findViewById(R.id.item_articulo_ventas_tv_dto);
                        holder.tv_base= (TextView)convertView.findViewById(R.id.item_articulo_ventas_tv_base);

                    }

                }else if(linearLayout.getId()==R.id.linea_documento_layout_ultimas_ventas || linearLayout.getId()==R.id.cliente_ventas_layout_ultimas_lineas_venta){

                    // Two screens share this per-article line layout, which does include document,
                    // date and price.
                    convertView = mInflater.inflate(R.layout.item_cliente_ventas_articulos, null);

                    holder.tv_documento= (TextView)convertView.findViewById(R.id.item_cliente_ventas_tv_documento);
                    holder.tv_fecha= (TextView)convertView.findViewById(R.id.item_cliente_ventas_tv_fecha);

                    holder.tv_articulo= (TextView)convertView.findViewById(R.id.item_cliente_ventas_tv_articulo);
                    holder.tv_cantidad= (TextView)convertView.findViewById(R.id.item_cliente_ventas_tv_cantidad);
                    holder.tv_pvp= (TextView)convertView.findViewById(R.id.item_cliente_ventas_tv_pvp);
                    holder.tv_dto= (TextView)convertView.findViewById(R.id.item_cliente_ventas_tv_dto);
                    holder.tv_base= (TextView)convertView.findViewById(R.id.item_cliente_ventas_tv_base);

                }else if(linearLayout.getId()==R.id.cliente_ventas_layout_ultimas_ventas){

                    convertView = mInflater.inflate(R.layout.item_articulo_ventas_clientes, null);

                    holder.tv_documento=new TextView(convertView.getContext());
                    holder.tv_fecha=new TextView(convertView.getContext());

                    holder.tv_articulo= (TextView)convertView.findViewById(R.id.item_articulo_ventas_tv_cliente);
                    holder.tv_cantidad= (TextView)convertView.findViewById(R.id.item_articulo_ventas_tv_cantidad);
                    holder.tv_pvp=new TextView(convertView.getContext());
                    holder.tv_dto= (TextView)convertView.findViewById(R.id.item_articulo_ventas_tv_dto);
                    holder.tv_base= (TextView)convertView.findViewById(R.id.item_articulo_ventas_tv_base);

                    holder.tv_fecha.setVisibility(View.GONE);
                    holder.tv_documento.setVisibility(View.GONE);
                    holder.tv_pvp.setVisibility(View.GONE);

                }

                // Storing the holder in the tag lets the else branch below recover the TextViews
                // on reuse without calling findViewById.
                convertView.setTag(holder);

            }else{

                holder = (ViewHolder) convertView.getTag();

            }


            DecimalFormat df2= ERPMobile.doble2dec;

            holder.tv_documento.setText(documento);

            holder.tv_fecha.setText(fecha != null ? stdDate.format(fecha) : "");

            // On this screen the article column is bound to the customer view, so it shows the
            // customer text; every other screen shows the article text.
            if(linearLayout.getId()== R.id.articulo_ventas_layout_ultimas_ventas){

                holder.tv_articulo.setText(cliente);

            }else{

                holder.tv_articulo.setText(articulo);

            }

            holder.tv_cantidad.setText(df2.format(cantidad));

            holder.tv_dto.setText(df2.format(dto));

            holder.tv_pvp.setText(df2.format(pvp));

            holder.tv_base.setText(df2.format(base));

        }catch (Exception e){

            // Any failure while formatting or binding ends here, and the row is returned as it
            // stands.
            ERPMobile.mostrarToastDesdeThread("Error en getView de VentasAdapter:"+e.getMessage());

        }

        return convertView;

    }

    class ViewHolder {
        TextView tv_documento;
        TextView tv_fecha;
        TextView tv_articulo;
        TextView tv_cantidad;
        TextView tv_pvp;
        TextView tv_dto;
        TextView tv_base;
    }

}
