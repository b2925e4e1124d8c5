/*
 * Adapter for the lines of one order's detail. Each row shows the quantity, the product name, the
 * unit price, the flavour and a line total. The total is the line's price plus the prices of its
 * sub-items, as computed by CalcularTotalProducto. A nested ListView lists those sub-items through
 * MisPedidosSubItemsList, and its height is set after the adapter is attached.
 */
package com.prironex.wingz.Clases;

import ClasesJson.jsonDetallePedido;

import ClasesUtilidades.Utilidades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prironex.wingz.R;

import java.util.ArrayList;

public class MisPedidoDetalleList extends BaseAdapter {

    private Context context;
    private ArrayList<jsonDetallePedido.detalleInfo> detalle;
    private LayoutInflater inflater;


    public MisPedidoDetalleList(Context ctx, ArrayList<jsonDetallePedido.detalleInfo> d) {
        context = ctx;
        detalle = d;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return detalle.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A fresh row is inflated on every call; the recycled view is not reused.
        view = inflater.inflate(R.layout.list_mis_pedidos_detalle, parent, false);

        TextView txtCantidadDetalle = view.findViewById(R.id.txtCantidadDetalle);
        TextView txtProductoDetalle = view.findViewById(R.id.txtProductoDetalle);
        TextView txtPrecio = view.findViewById(R.id.txtPrecio);
        TextView txtSaborDetalle = view.findViewById(R.id.txtSaborDetalle);
        TextView txtTotalDetalle = view.findViewById(R.id.txtTotalDetalle);


        txtCantidadDetalle.setText(String.valueOf(detalle.get(position).getCant()));

        // getCarr takes priority as the shown name; getNomb is the fallback only when getCarr is
        // null.
        if (detalle.get(position).getCarr() == null)
            txtProductoDetalle.setText(detalle.get(position).getNomb());
        else txtProductoDetalle.setText(detalle.get(position).getCarr());

        txtPrecio.setText(Utilidades.convertirDinero(detalle.get(position).getPrec()));
        txtSaborDetalle.setText(detalle.get(position).getSabo());
        // Example: a price of 5000 with sub-items priced 1000 and 500 gives a shown total of 6500,
        // which is then formatted as money.
        txtTotalDetalle.setText(Utilidades.convertirDinero(CalcularTotalProducto(detalle.get(position).getPrec(), detalle.get(position).getSubI())));


        //*********************************************** SUBITEMS *****************************************

        ListView listViewSubItems = view.findViewById(R.id.listViewSubItems);

        // The nested adapter receives the same sub-item list that the total above was computed
        // from.
        MisPedidosSubItemsList adapter = new MisPedidosSubItemsList(context, detalle.get(position).getSubI());
        listViewSubItems.setAdapter(adapter);
        Utilidades.setListViewHeightBasedOnChildren2(listViewSubItems);


        return view;
    }


    /**
     * Adds each sub-item price to precio with int arithmetic. An empty list returns precio
     * unchanged, and a null list throws NullPointerException.
     */
    public int CalcularTotalProducto(int precio, ArrayList<jsonDetallePedido.subI> subItems) {
        int addSubItems = 0;
        for (int j = 0; j < subItems.size(); j++) {
            addSubItems += subItems.get(j).getPrec();
        }

        return precio + addSubItems;
    }


}
