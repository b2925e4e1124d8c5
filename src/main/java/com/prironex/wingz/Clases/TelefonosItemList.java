/*
 * Lists the phone entries of one city and lets the user pick, edit or delete each one. In select
 * mode, checking a row's box or clicking a row returns that phone to the calling activity and
 * finishes it. The edit button opens AgregarEditarTelefonosActivity for result with the entry's
 * data. The delete button asks for confirmation, then borrarTelefono posts a delete request; on
 * success code 1, deleteCell collapses the row and removes it from the list. The position being
 * deleted and the list it lives in are kept in fields shared by getView's listeners and that task.
 */
package com.prironex.wingz.Clases;

import ClasesJson.jsonAgregarEditarTelefonos;
import ClasesJson.jsonTelefonos;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.AgregarEditarTelefonosActivity;
import com.prironex.wingz.MiApp;
import com.prironex.wingz.R;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class TelefonosItemList extends BaseAdapter
{
    /**
     * One Gson instance serialises the delete request and parses its reply.
     */
    private Gson gson = new Gson();
    private Context context;
    private ArrayList<jsonTelefonos.tele> telefonos;
    private LayoutInflater inflater;
    /**
     * City name passed on to the edit screen as NombreCiudad.
     */
    private String nombreCiudad;
    private ListView listViewTelefonos;
    private boolean seleccionar;
    /**
     * Set when a delete is confirmed and read when the request returns; only the latest confirmed
     * position is kept.
     */
    private int posicionEliminar;

    public TelefonosItemList(Context context, ArrayList<jsonTelefonos.tele> telefonos, String nombreCiudad, boolean seleccionar)
    {
        this.context = context;
        this.telefonos = telefonos;
        this.nombreCiudad = nombreCiudad;
        this.seleccionar = seleccionar;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return telefonos.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup)
    {
        final View itemView = inflater.inflate(R.layout.list_telefonos, viewGroup, false);

        ((TextView) itemView.findViewById(R.id.txtDescripcion)).setText(telefonos.get(position).getDescripcion());
        ((TextView) itemView.findViewById(R.id.txtCelular)).setText(telefonos.get(position).getTelefono());

        // The parent passed to getView is the ListView this adapter is set on, which TelefonosList
        // finds by this same id. findViewById also matches a view's own id, so this call returns
        // that list.
        listViewTelefonos = (ListView) viewGroup.findViewById(R.id.listViewTelefonos);

        CheckBox checkBoxTelefono = (CheckBox) itemView.findViewById(R.id.checkBoxTelefono);

        if (seleccionar)
        {
            checkBoxTelefono.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Only a check selects the phone; unchecking does nothing.
                    if (isChecked)
                        seleccionarTelefono(position);
                }
            });

            // Set again on every getView call, each time replacing the last listener; the
            // listener's own position parameter shadows the outer one, so it picks the row
            // actually clicked.
            listViewTelefonos.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
                {
                    seleccionarTelefono(position);
                }
            });
        }
        else checkBoxTelefono.setVisibility(View.GONE);

        ((ImageButton) itemView.findViewById(R.id.butEditar)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens the edit screen with Agregar false and this entry's id, city, zone,
                // description and phone; request code 123 lets the host activity recognise the
                // result.
                Intent intent = new Intent(context, AgregarEditarTelefonosActivity.class);
                intent.putExtra("CambiaCiudad", true);
                intent.putExtra("NombreCiudad", nombreCiudad);
                intent.putExtra("IdCiudad", telefonos.get(position).getCiudId());
                intent.putExtra("Descripcion", telefonos.get(position).getDescripcion());
                intent.putExtra("Telefono", telefonos.get(position).getTelefono());
                intent.putExtra("IdDireccion", telefonos.get(position).getId());
                intent.putExtra("Agregar", false);
                intent.putExtra("ZonaId", telefonos.get(position).getZonaId());
                ((Activity)context).startActivityForResult(intent, 123);
                ((Activity)context).overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
            }
        });

        ((ImageButton) itemView.findViewById(R.id.butBorrar)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                sweetAlertDialog.setTitleText("Eliminar teléfono");
                sweetAlertDialog.setContentText("¿Esta seguro de eliminar el teléfono " + telefonos.get(position).getDescripcion() + "?");
                sweetAlertDialog.setCancelText("No");
                sweetAlertDialog.setConfirmText("Si");
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog)
                    {

                        sweetAlertDialog.dismissWithAnimation();

                        // Saved before the request starts so that onPostExecute knows which row to
                        // collapse.
                        posicionEliminar = position;

                        jsonAgregarEditarTelefonos.JsonAgregarTelefono jsonAgregarEditarTelefono = new jsonAgregarEditarTelefonos.JsonAgregarTelefono();
                        jsonAgregarEditarTelefonos.Telefono telefono = new jsonAgregarEditarTelefonos.Telefono();
                        // Only the id and the client GUID come from data; every other field is
                        // sent as an empty string or 0, with -1 for ZonaId.
                        telefono.Id = telefonos.get(position).getId();
                        telefono.Descripcion = "";
                        telefono.Telefono = "";
                        telefono.CiudId = 0;
                        telefono.Tipo = "";
                        telefono.Latitud = 0;
                        telefono.Longitud = 0;
                        telefono.ZonaId = -1;
                        // The cast requires the application class to be MiApp.
                        telefono.GuidClient = ((MiApp)context.getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid();
                        jsonAgregarEditarTelefono.ptTelefono = telefono;
                        // Posts the request JSON to the Clientes/Telefonos/Del/P service path
                        // under Constantes.dominioURL.
                        new borrarTelefono().execute(Constantes.dominioURL + "/Srv.svc/Clientes/Telefonos/Del/P", gson.toJson(jsonAgregarEditarTelefono));
                    }
                });
                sweetAlertDialog.show();
            }
        });

        return itemView;
    }

    /**
     * Hands the description, phone and id back as RESULT_OK extras and finishes, so context must
     * be an Activity that was started for result; these three extras are all the caller receives.
     */
    public void seleccionarTelefono(int posicion)
    {
        Intent data = new Intent();
        data.putExtra("Descripcion", telefonos.get(posicion).getDescripcion());
        data.putExtra("Telefono", telefonos.get(posicion).getTelefono());
        data.putExtra("TelefonoId", telefonos.get(posicion).getId());
        ((Activity) context).setResult(Activity.RESULT_OK, data);
        ((Activity) context).finish();
        ((Activity) context).overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
    }

    /**
     * Collapses the row view first and removes the entry only in onAnimationEnd, so the list
     * shrinks after the animation; notifyDataSetChanged then redraws with the remaining entries.
     */
    private void deleteCell(View v, final int index)
    {
        Animation.AnimationListener al = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation arg0)
            {
                telefonos.remove(index);
                notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation){}

            @Override
            public void onAnimationStart(Animation animation){}
        };

        Utilidades.animacionCollapse(v, al);
    }

    /**
     * Runs one delete request: onPreExecute shows the loading panel on the UI thread,
     * doInBackground posts the body, and onPostExecute dismisses the panel and acts on the reply.
     */
    public class borrarTelefono extends AsyncTask<String, String, String>
    {
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute()
        {
            PanelCargando.showLoading((Activity)context);
        }

        // args[0]: service URL, args[1]: JSON body
        @Override
        protected String doInBackground(String... args)
        {
            // Any exception is printed and swallowed, so a failure before any reply is read
            // returns an empty string, which onPostExecute reports through mensajeJsonVacio.
            StringBuilder result = new StringBuilder();

            try
            {
                URL url = new URL(args[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(args[1]);
                writer.flush();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line;

                // readLine drops line breaks, so a multi-line reply is joined into one string with
                // no separators.
                while ((line = reader.readLine()) != null)
                {
                    result.append(line);
                }
            }
            catch( Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    // urlConnection is still null here only if openConnection was never reached.
                    if(urlConnection != null)
                    {
                        urlConnection.disconnect();
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(String result)
        {
            PanelCargando.dismiss((Activity)context);

            if (!result.isEmpty())
            {
                jsonAgregarEditarTelefonos.TelefonosDelResult clientClientesTelefonosDelPResult = gson.fromJson(result, jsonAgregarEditarTelefonos.TelefonosDelResult.class);

                // For example, deleting position 7 while the list shows rows from position 5
                // collapses child 2; any other code calls mensajeRetornoJson0.
                int retorno = clientClientesTelefonosDelPResult.getClientesTelefonosDelPResult().getCodigo();

                // Codigo 1 is the only success value. getChildAt indexes laid-out children, which
                // start at the first shown row.
                if (retorno == 1) deleteCell(listViewTelefonos.getChildAt(posicionEliminar - listViewTelefonos.getFirstVisiblePosition()), posicionEliminar);
                else Utilidades.mensajeRetornoJson0((Activity)context);
            }
            else Utilidades.mensajeJsonVacio((Activity)context);
        }
    }
}
