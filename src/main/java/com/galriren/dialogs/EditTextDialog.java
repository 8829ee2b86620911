/*
 * Provides a reusable single-field text input dialog that returns what the user typed to the
 * target fragment, or to the activity when no target is set. newInstance stores the request code,
 * title, message and starting text in the arguments, the setters add the input-type and layout
 * flags there too, and onCreate reads everything back with defaults. onCreateDialog builds the
 * view from those flags. OK sends the text under KEY_DATO with RESULT_OK and cancel sends
 * RESULT_CANCELED with no data, both through onFinishFragmentDialog and before dismissing. Showing
 * through a FragmentManager commits while allowing state loss.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;

//Formulario que presentamos cuando tenemos que introducir texto
public class EditTextDialog extends DialogFragment {
    /**
     * Reusable text-input dialog. Its flags (isPassword, isNumber, setNegative and the rest) must
     * be set before the dialog is shown; they are kept in the arguments, so a recreated dialog
     * keeps them.
     */
    private Dialog mDialog;
    /**
     * Passed back unchanged in every callback so the receiver can tell which request the answer
     * belongs to.
     */
    private int iRequestCode;
    private String sTitulo, sTexto, sDato;
    /**
     * These initial values are overwritten in onCreate from the arguments, where a missing flag
     * reads as false.
     */
    private boolean bIsPass = false, bReadOnly = false, bIsNumber = false, bNegative = false;
    /**
     * Also read in onCreate, defaulting to 1 when setLineas was never called.
     */
    private int iLineas = 1;
    private boolean bMoverActivity = true;

    private TextView tv_titulo, tv_texto;
    private Button bt_cancel, bt_ok;
    private EditText et_dato;

    /**
     * Captured in onCreate and used as the callback receiver when there is no target fragment.
     */
    private Activity mActivity;
    private Fragment mFragment;

    // Constructor con todos los datos necesarios para formar el popup
    public static EditTextDialog newInstance(int RequestCode, String sTitulo, String sTexto, String sDato){

        EditTextDialog f = new EditTextDialog();
        Bundle args = new Bundle();
        args.putInt("KEY_REQUEST_CODE", RequestCode);
        args.putString("KEY_TITULO", sTitulo);
        args.putString("KEY_TEXTO", sTexto);
        args.putString("KEY_DATO", sDato);

        if (f.getArguments() != null)
            f.getArguments().clear();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iRequestCode = getArguments().getInt("KEY_REQUEST_CODE");
        sDato = getArguments().getString("KEY_DATO");
        sTitulo = getArguments().getString("KEY_TITULO");
        sTexto = getArguments().getString("KEY_TEXTO");
        bIsPass = getArguments().getBoolean("KEY_IS_PASS");
        bReadOnly = getArguments().getBoolean("KEY_READ_ONLY");
        bNegative = getArguments().getBoolean("KEY_NEGATIVE");
        iLineas = getArguments().getInt("KEY_LINEAS", 1);
        bMoverActivity = getArguments().getBoolean("KEY_MOVER_ACTIVITY", true);
        bIsNumber = getArguments().getBoolean("KEY_IS_NUMBER");

        mActivity = getActivity();
        // When the caller set a target fragment, it takes precedence over the activity in both
        // button handlers.
        mFragment = getTargetFragment();
    }

    // Metodo para saber si es una password
    // bIsPass = Verdadero si es una password
    public void isPassword (boolean bIsPass) {
        this.bIsPass = bIsPass;
        // Each setter writes into the Bundle created by newInstance, so the setters need an
        // instance built that way; otherwise getArguments is null.
        getArguments().putBoolean("KEY_IS_PASS", bIsPass);
    }

    // Metodo para saber si es solo lectura
    public void isReadOnly (boolean bReadOnly) {
        this.bReadOnly = bReadOnly;
        getArguments().putBoolean("KEY_READ_ONLY", bReadOnly);
    }

    public void setNegative (boolean bNegative) {
        this.bNegative = bNegative;
        getArguments().putBoolean("KEY_NEGATIVE", bNegative);
    }

    public void setLineas (int iLineas){
        this.iLineas = iLineas;
        getArguments().putInt("KEY_LINEAS", iLineas);
    }

    public void setMoverActivity (boolean bMoverActivity){
        this.bMoverActivity = bMoverActivity;
        getArguments().putBoolean("KEY_MOVER_ACTIVITY", bMoverActivity);
    }

    public void isNumber (boolean bIsNumber){
        this.bIsNumber = bIsNumber;
        getArguments().putBoolean("KEY_IS_NUMBER", bIsNumber);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (bMoverActivity){
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); //Hace que se mueva la actividad de atrás.
        }else{
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING); //No se mueve para que se vean dos campos a la vez.
        }
        // Back is disabled, so every close goes through one of the two buttons and reaches the
        // callback.
        setCancelable(false);

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);

        LayoutInflater layoutInflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popup_edittext,null);

        tv_titulo = (TextView) view.findViewById(R.id.popup_tv_titulo);
        tv_titulo.setText(sTitulo);

        tv_texto = (TextView) view.findViewById(R.id.popup_tv_texto);
        tv_texto.setText(sTexto);

        et_dato = (EditText) view.findViewById(R.id.popup_et_dato);
        // Throws if sDato is null, so newInstance must get an empty string for an empty box.
        if (!sDato.isEmpty()) {
            et_dato.setText(sDato);
        }

        //Obligamos a que siempre salga el teclado
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_dato, 0);

        // The input types are applied in order, and each one replaces the last. With isPassword
        // and isNumber both true, the box becomes a decimal number field and the password masking
        // is lost; setNegative overrides isNumber by adding the sign flag.
        if (bIsPass)
            et_dato.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (bReadOnly) {
            // A disabled box still shows the starting text, and OK still returns that text.
            et_dato.setEnabled(false);
        }
        if (bIsNumber){
            et_dato.setGravity(Gravity.RIGHT);
            et_dato.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        if (bNegative){
            et_dato.setGravity(Gravity.RIGHT);
            et_dato.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }

        // Only counts above 1 change the height; 1 and 0 keep the layout's own line setting.
        if (iLineas > 1) {
            // Damos la posibilidad de indicar línas en el EditText Por defecto son 1 pero si necesitamos ampliar para que sea multilinea.
            et_dato.setLines(iLineas);
        }

        // Para que se seleccione el contenido cuando entremos y poder machacar el contenido asi.
        et_dato.setSelectAllOnFocus(true);
        et_dato.requestFocus();
        et_dato.setSelected(true);

        bt_cancel = (Button) view.findViewById(R.id.pref_bt_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard state is set to hidden before the result is delivered.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                // Picks the target fragment if one was set and the activity otherwise; whichever
                // it is must implement ERPMobileDialogInterface, or the cast throws.
                ERPMobileDialogInterface dialogInterface = (ERPMobileDialogInterface) (mFragment != null ? mFragment : mActivity);
                if (mFragment != null) {
                    dialogInterface = (ERPMobileDialogInterface) mFragment;
                }
                // Cancel passes null data, so the receiver must check the result code before
                // reading the intent.
                dialogInterface.onFinishFragmentDialog(iRequestCode, Activity.RESULT_CANCELED, null);
                mDialog.dismiss();
            }
        });

        bt_ok = (Button) view.findViewById(R.id.pref_bt_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                String sDato = et_dato.getText().toString();
                // With the default of one line this always runs: each carriage return is dropped
                // and each \n becomes \r\n, so "a\r\nb" becomes "a\nb" and then "a\r\nb". Only
                // setLineas(0) or a negative count skips it.
                if (iLineas > 0) {
                    sDato = sDato.replace("\r","").replace("\n","\r\n");
                }
                data.putExtra("KEY_DATO", sDato);

                ERPMobileDialogInterface dialogInterface = (ERPMobileDialogInterface) (mFragment != null ? mFragment : mActivity);
                if (mFragment != null){
                    dialogInterface = (ERPMobileDialogInterface) mFragment;
                }
                // The receiver is called before the keyboard change and the dismiss, while
                // getActivity still returns the host used on the next line.
                dialogInterface.onFinishFragmentDialog(iRequestCode, Activity.RESULT_OK, data);

                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                mDialog.dismiss();
            }
        });

        mBuilder.setPositiveButton(null, null);
        mBuilder.setNegativeButton(null, null);
        mBuilder.setView(view);

        mDialog = mBuilder.create();
        return mDialog;
    }

    @Override
    public void onStop()
    {
        // Hides the keyboard whenever the dialog stops, which also covers the host going to the
        // background while the dialog is open.
        ERPMobile.hideKeyboard(getActivity());
        super.onStop();
    }

    //Sustituimos el show para poder hacer un commitAllowingStateLoss
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Delegates with allowStateLoss false, so this form uses a plain commit.
        return show(transaction, tag, false);
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // Commits while allowing state loss, so showing the dialog after the host has saved its
        // state does not throw; the dialog may then be lost if that state is restored.
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    public int show(FragmentTransaction transaction, String tag, boolean allowStateLoss) {
        // commit returns the back stack identifier, which is negative here because the transaction
        // is never added to the back stack.
        int mBackStackId;
        transaction.add(this, tag);
        if (allowStateLoss) {
            mBackStackId = transaction.commitAllowingStateLoss();
        } else {
            mBackStackId = transaction.commit();
        }
        return mBackStackId;
    }
}
