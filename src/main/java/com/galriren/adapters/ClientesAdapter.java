/*
 * Backs a RecyclerView of customer rows, each a HashMap of string fields, shown either as a plain
 * customer list or as an export list with per-row checkboxes and status icons, chosen by the
 * parent RecyclerView's id. Rows are read from a filtered list that starts as the very same object
 * as the full list. getFilter swaps in a new list for a non-empty query and hands back the full
 * list for an empty one. An empty list or sort mode shows a single placeholder row, and paging
 * appends an empty map as a loading footer that removeLoadingFooter takes out again.
 */
package com.galriren.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.datasources.DSCliente;
import com.galriren.erp.R;
import com.galriren.interfaces.FinFiltroInterface;
import com.galriren.utils.EmptyViewHolder;
import com.galriren.utils.LoadingViewHolder;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * View types are plain numbers: 100 for the empty placeholder, 103 for a progress row, and the
 * superclass default for customer rows, so onCreateViewHolder and getItemViewType must use the
 * same values.
 */
public class ClientesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

  public interface OnItemClickListener {
    /**
     * Receives the map object held in the adapter's lists, not a copy made here.
     */
    void onItemClick(HashMap<String, String> Cliente);
  }

  private Context mContext;
  private Activity mActivity;
  /**
   * Source for filtering; the filtered list below is what every position, count and id is read
   * from.
   */
  private ArrayList<HashMap<String, String>> listaClientesCompleta;
  private ArrayList<HashMap<String, String>> listaClientesFiltrada;
  private OnItemClickListener itemClickListener;
  /**
   * Read only inside bindCliente, so a change applies to rows bound after it.
   */
  private boolean bClickEnabled = true;
  private boolean bIsSorting = false;
  /**
   * Last row clicked or long-pressed, recorded by ClienteHolder so a context-menu or click handler
   * can read it through getPosition.
   */
  private int position;
  private LayoutInflater mInflater;
  /**
   * Guards addLoadingFooter against adding a second empty footer map and tells removeLoadingFooter
   * a footer is present.
   */
  private boolean isLoadingAdded = false;
  /**
   * Keeps only the most recently created empty holder, which is the one setTextoVacio updates.
   */
  private EmptyViewHolder emptyViewHolder;
  private FinFiltroInterface finFiltroInterface;

  public OnItemClickListener getItemClickListener() {
    return itemClickListener;
  }

  public void setItemClickListener(final OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public void setFinFiltroInterface(FinFiltroInterface finFiltroInterface) {
    this.finFiltroInterface = finFiltroInterface;
  }

  /**
   * Both list fields point at the caller's list, so until a filter publishes a different list,
   * add, clear and footer changes land in the caller's list too.
   */
  public ClientesAdapter(Activity activity, ArrayList<HashMap<String, String>> clientes) {
    mContext = activity;
    mActivity = activity;
    listaClientesCompleta = clientes;
    listaClientesFiltrada = clientes;
    mInflater = LayoutInflater.from(mContext);
    // With stable ids on, RecyclerView relies on getItemId to match rows across
    // notifyDataSetChanged calls.
    setHasStableIds(true);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    View view;
    if(viewType == 100) {
      view = mInflater.inflate(R.layout.item_empty, parent, false);
      emptyViewHolder = new EmptyViewHolder(view);
      emptyViewHolder.setTextoVacio(mContext.getString(R.string.noclientes));
      return emptyViewHolder;
    }
    else if(viewType == 103) {
    	view = mInflater.inflate(R.layout.item_progress, parent, false);
      return new LoadingViewHolder(view);
    }
    else {
      // The same adapter serves two screens; the export list's id selects the checkbox row layout,
      // and ClienteHolder checks the same id to decide which views are real.
      if(parent.getId() == R.id.online_export_lv_listaclientes) {
        view = mInflater.inflate(R.layout.item_export_cliente_cb, parent, false);
      }
      else {
        view = mInflater.inflate(R.layout.item_clientes_cliente, parent, false);
      }
      return new ClienteHolder(mContext, view, parent);
    }
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    if(holder instanceof ClienteHolder) {
      final HashMap<String, String> Cliente = listaClientesFiltrada.get(position);
      final ClienteHolder vh = (ClienteHolder)holder;
      vh.bindCliente(Cliente);
    }
  }

  @Override
  public int getItemCount() {
    // An empty or null list still yields one row so the empty placeholder (type 100) is shown.
    if(listaClientesFiltrada == null || listaClientesFiltrada.size() == 0) {
      return 1;
    }
    else {
      // In sort mode a single row is reported, which getItemViewType turns into a progress row.
      if(bIsSorting == true) return 1;
      else return listaClientesFiltrada.size();
    }
  }

  @Override
  public int getItemViewType(int position) {
    if(listaClientesFiltrada == null || listaClientesFiltrada.size() == 0) {
      return 100; //Esto es el no data view holder
    }
    else {
      // The last row counts as a progress row only while a loading footer has been added and that
      // row is the empty footer map. While sorting, every position reports 103.
      return (position == listaClientesFiltrada.size() - 1 && isLoadingAdded && listaClientesFiltrada.get(position).isEmpty()) || bIsSorting ? 103 : super.getItemViewType(position);
    }
  }

  /**
   * Loads the full customer record from the database for the row's "cliente_" code, opening the
   * database for reading around the load; any failure, such as a non-numeric code or the footer
   * map, is logged and gives null.
   */
  public Object getItem(final int iPosition) {
    try {
      TCliente cliente = new TCliente();
      ERPMobile.openDBRead();
      final DSCliente dsCliente = new DSCliente();
      cliente = dsCliente.loadCliente(Integer.parseInt(listaClientesFiltrada.get(iPosition).get("cliente_").toString()));
      ERPMobile.closeDB();
      return cliente;
    }
    catch(final Exception e) {
      Log.e("ERPMobile", "Error en ClienteAdapter::getItem",e);
      return null;
    }
  }

  @Override
  public Filter getFilter() {
    final Filter filter = new Filter() {
      @Override
      protected void publishResults(final CharSequence constraint, final Filter.FilterResults results) {
        // Android runs this on the UI thread after performFiltering; the list it receives becomes
        // the row source, and for an empty query that is the full list object again.
        listaClientesFiltrada = (ArrayList<HashMap<String, String>>)results.values;
        notifyDataSetChanged();
        if(finFiltroInterface != null) finFiltroInterface.onFinFiltro();
      }

      @Override
      protected FilterResults performFiltering(final CharSequence constraint) {
        final FilterResults results = new FilterResults();
        final ArrayList<HashMap<String, String>> filteredResults = new ArrayList<>();
        if(constraint != null && constraint.toString().length() > 0) {
          for(HashMap<String, String> item : listaClientesCompleta) {
            // Each row is searched through its code and two display names joined by spaces; for
            // code 42, name "Bar Sol" and a missing secondary name, the text is "42 Bar Sol null".
            String busqueda = String.format("%s %s %s", item.get("cliente_"), item.get("nombre_a_mostrar"), item.get("nombre_secundario"));
            if(StrUtils.buscarTexto(busqueda, constraint.toString())) {
              filteredResults.add(item);
            }
          }
          results.values = filteredResults;
          results.count = filteredResults.size();
        }
        else {
          synchronized(listaClientesFiltrada) {
            // An empty or null query returns the full list itself rather than a copy, so after
            // publishing, both fields share one object again.
            results.values = listaClientesCompleta;
            results.count = listaClientesCompleta.size();
          }
        }
        return results;
      }
    };
    return filter;
  }

  /**
   * Only triggers a redraw; callers change the list contents themselves beforehand.
   */
  public void setData() {
    notifyDataSetChanged();
  }

  public void clearData() {
    // When both fields share one list, the second clear finds it already empty.
    listaClientesCompleta.clear();
    listaClientesFiltrada.clear();
    notifyDataSetChanged();
  }

  public void addLoadingFooter() {
    if(!isLoadingAdded) {
      isLoadingAdded = true;
      // The empty map is the footer marker: getItemViewType reports the last row as a progress row
      // only when that row's map is empty.
      add(new HashMap<String, String>());
    }
  }

  public void add(final HashMap<String, String> Documento) {
    // Writes only to the filtered list, which is also the full list unless a non-empty filter is
    // active.
    listaClientesFiltrada.add(Documento);
    notifyItemInserted(listaClientesFiltrada.size() - 1);
  }

  public void removeLoadingFooter() {
    // For an empty list this is -1, handled by the second branch, which only resets the flag.
    final int position = listaClientesFiltrada.size() - 1;
    // The 103 check confirms the last row is really the empty footer map before removing it.
    if(isLoadingAdded && getItemViewType(position) == 103) {
      listaClientesFiltrada.remove(position);
      notifyItemRemoved(position);
      isLoadingAdded = false;
    }
    else if(position == -1) {
      isLoadingAdded = false;
    }
    // A footer added before a filter was applied also sits in the full list; it is taken out there.
    if(listaClientesCompleta != listaClientesFiltrada && listaClientesCompleta.remove(new HashMap<String, String>())) {
      isLoadingAdded = false;
    }
  }

  @Override
  public long getItemId(final int position) {
    try {
      return Long.parseLong(listaClientesFiltrada.get(position).get("cliente_"));
    }
    catch(final Exception e) {
      return ((long)Math.random()) * 100000;
    }
  }

  /**
   * Has effect only after an empty holder has been created, that is once the list has been shown
   * empty.
   */
  public void setTextoVacio(final String sTextoVacio) {
    if(emptyViewHolder != null) {
      emptyViewHolder.setTextoVacio(sTextoVacio);
    }
  }

  public boolean IsSorting() {
    return bIsSorting;
  }

  /**
   * Does not notify the RecyclerView; the caller must refresh for the row count and view types to
   * change.
   */
  public void setSorting(boolean bIsSorting) {
    this.bIsSorting = bIsSorting;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(final int position) {
    this.position = position;
  }

  public boolean isClickEnabled() {
    return bClickEnabled;
  }

  public void setClickEnabled(boolean bClickEnabled) {
    this.bClickEnabled = bClickEnabled;
  }

  /**
   * Holds one customer row; the text views, checkbox, progress bar and icon may be real views or
   * detached placeholders, so bindCliente can set all of them without null checks.
   */
  public class ClienteHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
    private HashMap<String, String> Cliente;
    private Context mContext;
    View view;
    ViewGroup vgParent;
    TextView tv_id;
    TextView tv_nombre;
    TextView tv_nombre_com;
    TextView tv_ruta;
    TextView tv_ruta_titulo;
    TextView tv_ruta_guion;
    TextView tv_orden;
    TextView tv_orden_titulo;
    TextView tv_vendedor;
    TextView tv_vendedor_titulo;
    CheckBox checkbox;
    ProgressBar progressbar;
    ImageView imageview;
    private int iPos;

    public ClienteHolder(final Context context, final View view, ViewGroup parent) {
      super(view);
      mContext = context;
      vgParent = parent; // lista que contiene a la celda
      this.view = view;
      this.view.setOnCreateContextMenuListener(this);

      // The view two levels above the RecyclerView is searched for the select-all checkbox; it is
      // only used in the export branch.
      View header = (View) parent.getParent().getParent();
      final CheckBox todosSeleccionados = (CheckBox) header.findViewById(R.id.online_export_cb_clientes_todos);

      if(parent.getId() == R.id.online_export_lv_listaclientes) {
        checkbox = (CheckBox)view.findViewById(R.id.item_clientes_checkbox);
        progressbar = (ProgressBar)view.findViewById(R.id.item_clientes_pb_item);
        imageview = (ImageView)view.findViewById(R.id.item_clientes_ok_item);
        tv_id = (TextView)view.findViewById(R.id.item_clientes_tv_id);
        tv_nombre = (TextView)view.findViewById(R.id.item_clientes_tv_nombre);
        tv_nombre_com = (TextView)view.findViewById(R.id.item_clientes_tv_nombre_com);
        // Route, order and seller fields do not exist in the export layout, so detached views
        // stand in for them.
        tv_ruta = new TextView(view.getContext());
        tv_ruta_titulo = new TextView(view.getContext());
        tv_ruta_guion = new TextView(view.getContext());
        tv_orden = new TextView(view.getContext());
        tv_orden_titulo = new TextView(view.getContext());
        tv_vendedor = new TextView(view.getContext());
        tv_vendedor_titulo = new TextView(view.getContext());
        // Checking or unchecking one row clears the select-all checkbox, which no longer reflects
        // every row.
        checkbox.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) { // si se marca una casilla, el "todoschecked" se queda a false
            todosSeleccionados.setChecked(false);
          }
        });
      }
      else {
        // The plain list layout has no checkbox, progress bar or status icon, so detached views
        // stand in for them.
        checkbox = new CheckBox(view.getContext());
        progressbar = new ProgressBar(view.getContext());
        imageview = new ImageView(view.getContext());
        tv_id = (TextView)view.findViewById(R.id.item_clientes_tv_id);
        tv_nombre = (TextView)view.findViewById(R.id.item_clientes_tv_nombre);
        tv_nombre_com = (TextView)view.findViewById(R.id.item_clientes_tv_nombre_sec);
        tv_ruta = (TextView)view.findViewById(R.id.item_clientes_tv_ruta);
        tv_ruta_titulo = (TextView)view.findViewById(R.id.item_clientes_tv_ruta_titulo);
        tv_ruta_guion = (TextView)view.findViewById(R.id.item_clientes_tv_guion_1);
        tv_orden = (TextView)view.findViewById(R.id.item_clientes_tv_ordenruta);
        tv_orden_titulo = (TextView)view.findViewById(R.id.item_clientes_tv_ordenruta_titulo);
        tv_vendedor = (TextView)view.findViewById(R.id.item_clientes_tv_vendedor);
        tv_vendedor_titulo = (TextView)view.findViewById(R.id.item_clientes_tv_vendedor_titulo);
      }
    }

    /**
     * Fills the row from the map, reading each optional field in its own try so that a missing key
     * (null.toString()) leaves an empty string, false or 0 and the other fields still show.
     */
    public void bindCliente(final HashMap<String, String> Cliente) {
      this.Cliente = Cliente;
      // Stored in a field that both listeners read, so it must be set before setChecked below; a
      // listener from an earlier bind then writes to this row.
      this.iPos = getAdapterPosition();
      try {
        // Parsed through double so a code like "12.0" gives 12; a missing or non-numeric code
        // jumps to the outer catch and the row keeps whatever a recycled holder showed before.
        final int cliente_ = (int)Double.parseDouble(this.Cliente.get("cliente_").toString());
        String nombre_a_mostrar = "";
        try {
          nombre_a_mostrar = this.Cliente.get("nombre_a_mostrar").toString().trim();
        }
        catch(final Exception e) {}
        String nombre_secundario = "";
        try {
          nombre_secundario = this.Cliente.get("nombre_secundario").toString().trim();
        }
        catch(final Exception e) {}
        String nombre_fiscal = "";
        try {
          nombre_fiscal = this.Cliente.get("nombre").toString().trim();
        }
        catch(final Exception e) {}
        String nombre_comercial = "";
        try {
          nombre_comercial = this.Cliente.get("nombre_comercial").toString().trim();
        }
        catch(final Exception e) {}
        String ruta_ = "";
        try {
          ruta_ = this.Cliente.get("ruta_").toString().trim();
        }
        catch(final Exception e) {}
        Boolean bRutaSbcta = false;
        try {
          // Only the exact value "S", after trimming, marks the route as a sub-account, which adds
          // " (SCTA)" to the route text further down.
          bRutaSbcta = this.Cliente.get("ruta_subcta").toString().trim().equals("S");
        }
        catch(final Exception e) {}
        String ordenRuta = "";
        try {
          ordenRuta = this.Cliente.get("ordenRuta").toString().trim();
        }
        catch(final Exception e) {}
        String sVendedor = "";
        try {
          sVendedor = this.Cliente.get("vendedor").toString().trim();
        }
        catch(final Exception e) {}
        String sActivo = "";
        try {
          sActivo = this.Cliente.get("activo").toString().trim();
        }
        catch(final Exception e) {}

        int modificado = 0;
        try {
          // Also parsed through double; 1 colours the row green and 2 orange, and any other value
          // keeps it black.
          modificado = (int)Double.parseDouble(this.Cliente.get("modificado").toString().trim());
        }
        catch(final Exception e) {}

        // Boolean.valueOf gives true only for "true" in any letter case, and false for null or any
        // other text.
        Boolean seleccionado = Boolean.valueOf(this.Cliente.get("seleccionado"));
        Boolean actualizando = Boolean.valueOf(this.Cliente.get("actualizando"));
        Boolean error = Boolean.valueOf(this.Cliente.get("error"));
        Boolean ok = Boolean.valueOf(this.Cliente.get("ok"));
        
        // Status precedence is updating, then error, then ok, then the checkbox, so a row marked
        // both "error" and "ok" shows the error icon.
        if(actualizando) {
          progressbar.setVisibility(View.VISIBLE);
          checkbox.setVisibility(View.GONE);
          imageview.setVisibility(View.GONE);
        }
        else if(error) {
          imageview.setVisibility(View.VISIBLE);
          imageview.setImageResource(R.drawable.ic_actionbar_cancel_color);
          checkbox.setVisibility(View.GONE);
          progressbar.setVisibility(View.GONE);
        }
        else if(ok) {
          imageview.setVisibility(View.VISIBLE);
          imageview.setImageResource(R.drawable.ic_actionbar_ok_color);
          checkbox.setVisibility(View.GONE);
          progressbar.setVisibility(View.GONE);
        }
        else {
          if(seleccionado) {
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setChecked(true);
            progressbar.setVisibility(View.GONE);
            imageview.setVisibility(View.GONE);
          }
          else {
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setChecked(false);
            progressbar.setVisibility(View.GONE);
            imageview.setVisibility(View.GONE);
          }
        }

        // Inactive customers ("N" in any case) get a red background only in the plain list; the
        // else branch restores the selector because recycled rows may still carry the red.
        if(vgParent.getId() != R.id.online_export_lv_listaclientes) {
          if(sActivo.equalsIgnoreCase("N")) {
            ((ConstraintLayout)tv_id.getParent()).setBackgroundColor(mContext.getResources().getColor(R.color.rojo_claro));
            ((ConstraintLayout)tv_nombre.getParent()).setBackgroundColor(mContext.getResources().getColor(R.color.rojo_claro));
          }
          else {
            ((ConstraintLayout)tv_id.getParent()).setBackground(mContext.getResources().getDrawable(R.drawable.selector_listview_row));
            ((ConstraintLayout)tv_nombre.getParent()).setBackground(mContext.getResources().getDrawable(R.drawable.selector_listview_row));
          }
        }
        // Every text is reset to black before the modified colours, since a recycled holder may
        // keep green or orange from a previous row.
        tv_id.setTextColor(mContext.getResources().getColor(R.color.negro));
        tv_nombre.setTextColor(mContext.getResources().getColor(R.color.negro));
        tv_nombre_com.setTextColor(mContext.getResources().getColor(R.color.negro));
        tv_ruta_titulo.setTextColor(mContext.getResources().getColor(R.color.negro));
        tv_ruta_guion.setTextColor(mContext.getResources().getColor(R.color.negro));
        tv_ruta.setTextColor(mContext.getResources().getColor(R.color.negro));
        tv_orden_titulo.setTextColor(mContext.getResources().getColor(R.color.negro));
        tv_orden.setTextColor(mContext.getResources().getColor(R.color.negro));
        tv_vendedor_titulo.setTextColor(mContext.getResources().getColor(R.color.negro));
        tv_vendedor.setTextColor(mContext.getResources().getColor(R.color.negro));
        if(modificado == 1) {
          tv_id.setTextColor(mContext.getResources().getColor(R.color.verde));
          tv_nombre.setTextColor(mContext.getResources().getColor(R.color.verde));
          tv_nombre_com.setTextColor(mContext.getResources().getColor(R.color.verde));
          tv_ruta_titulo.setTextColor(mContext.getResources().getColor(R.color.verde));
          tv_ruta_guion.setTextColor(mContext.getResources().getColor(R.color.verde));
          tv_ruta.setTextColor(mContext.getResources().getColor(R.color.verde));
          tv_orden_titulo.setTextColor(mContext.getResources().getColor(R.color.verde));
          tv_orden.setTextColor(mContext.getResources().getColor(R.color.verde));
          tv_vendedor_titulo.setTextColor(mContext.getResources().getColor(R.color.verde));
          tv_vendedor.setTextColor(mContext.getResources().getColor(R.color.verde));
        }
        else if(modificado == 2) {
          tv_id.setTextColor(mContext.getResources().getColor(R.color.naranja));
          tv_nombre.setTextColor(mContext.getResources().getColor(R.color.naranja));
          tv_nombre_com.setTextColor(mContext.getResources().getColor(R.color.naranja));
          tv_ruta_titulo.setTextColor(mContext.getResources().getColor(R.color.naranja));
          tv_ruta_guion.setTextColor(mContext.getResources().getColor(R.color.naranja));
          tv_ruta.setTextColor(mContext.getResources().getColor(R.color.naranja));
          tv_orden_titulo.setTextColor(mContext.getResources().getColor(R.color.naranja));
          tv_orden.setTextColor(mContext.getResources().getColor(R.color.naranja));
          tv_vendedor_titulo.setTextColor(mContext.getResources().getColor(R.color.naranja));
          tv_vendedor.setTextColor(mContext.getResources().getColor(R.color.naranja));
        }
        // The shown code comes from the integer value, so a map value of "12.0" is passed on as
        // "12".
        tv_id.setText(TCliente.CodCliMostrar(String.valueOf(cliente_)));
        tv_nombre.setText(nombre_a_mostrar);
        tv_nombre_com.setText(nombre_secundario);
        tv_ruta.setText(ruta_);
        if(bRutaSbcta) {
          tv_ruta.setText(tv_ruta.getText() + " (SCTA)");
        }
        tv_orden.setText(ordenRuta);
        tv_vendedor.setText(sVendedor);
        // Only the seller title is hidden; the seller text view stays visible with empty text.
        if(sVendedor.trim().isEmpty()) { //Si está vacío lo escondo los títulos
          tv_vendedor_titulo.setVisibility(View.GONE);
        }
        else {
          tv_vendedor_titulo.setVisibility(View.VISIBLE);
        }
        // Route order is tied to the route, so an empty route hides the order fields as well.
        if(ruta_.trim().isEmpty()) {
          tv_ruta.setVisibility(View.GONE);
          tv_ruta_titulo.setVisibility(View.GONE);
          tv_ruta_guion.setVisibility(View.GONE);
          tv_orden.setVisibility(View.GONE);
          tv_orden_titulo.setVisibility(View.GONE);
        }
        else {
          tv_ruta.setVisibility(View.VISIBLE);
          tv_ruta_titulo.setVisibility(View.VISIBLE);
          tv_ruta_guion.setVisibility(View.VISIBLE);
          tv_orden.setVisibility(View.VISIBLE);
          tv_orden_titulo.setVisibility(View.VISIBLE);
        }
        if(vgParent.getId() == R.id.online_export_lv_listaclientes) { // si estamos en la vista de exportación de los clientes, implementamos los checkboxes
          // The listener replaces the "seleccionado" value in the row map at iPos, which is what
          // bindCliente reads when the row is rebound after scrolling.
          checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if((listaClientesFiltrada.get(iPos)).containsKey("seleccionado")) { // si ya existe la clave "seleccionado", se borra antes de guardar el nuevo estado
                (listaClientesFiltrada.get(iPos)).remove("seleccionado");
              }
              (listaClientesFiltrada.get(iPos)).put("seleccionado", String.valueOf(buttonView.isChecked()));
            }
          });
        }
        if(bClickEnabled) {
          // The click records the row position before calling back, so the callback can read it
          // through getPosition.
          itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
              setPosition(iPos);
              if(itemClickListener != null) itemClickListener.onItemClick(Cliente);
            }
          });
        }
      }
      catch(final Exception e) {
        // Errors are logged and swallowed, so a failing row does not stop the list from binding
        // others.
        Log.e("ERPMobile", "Error en ClientesAdapter",e);
      }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      // The long-press position is stored so the menu item handler, which gets no row, can read it
      // back through getPosition.
      setPosition(getAdapterPosition());
    }
  }
}
