package os.android.applications.legerweb.views;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import os.android.applications.legerweb.ConfigFile;
import os.android.applications.legerweb.LegerWebSharedPreferences;
import os.android.applications.legerweb.LocalisationHelper;
import os.android.applications.legerweb.R;
import os.android.applications.legerweb.Utils;
import os.android.applications.legerweb.controller.PushAuthentificationController;
import os.android.applications.legerweb.gcm.GcmUtility;

/**
 * Classe de l'activité interface principale
 */
public class InterfacePrincipaleActivity extends TabActivity {
	// Fonts par défaut pour les titre du menu
	private static final String _sDefaultFonts = "fonts/Verdana.ttf";
	private static Typeface _tf = null;
	
	//Objects Tabs au niveau de l'interface principale
	private TabHost _objTabHost = null;
	private TabHost.TabSpec _SurveysTabSpec = null;
	private TabHost.TabSpec _ResultsTabSpec = null;
	private TabHost.TabSpec _InviteTabSpec = null;
	private TabHost.TabSpec _ProfileTabSpec = null;
	private TabHost.TabSpec _AboutTabSpec = null;
	
	//Index de chacune des tabs au niveau de l'interface principale
	private int _SurveysTabIndex = 0;
	/**
	 * These indices must match the order of the addTab() calls in initTabHost(). They pick the
	 * indicator views for the click listeners and tell onKeyDown which tab is the Results tab.
	 */
	private int _ResultsTabIndex = 1;
	private int _InviteTabIndex = 2;
	private int _ProfileTabIndex = 3;
	private int _AboutTabIndex = 4;
	
	//Controle pour les differentes activity Tabs
	public TabSurveys _TabContentSurveys = null;
	public TabResults _TabContentResults = null;
	public TabProfile _TabContentProfile = null;
	public TabInvite _TabContentInvite = null;
	public TabAbout _TabContentAbout = null;
	
	//Controle pour l'affichage de la section avice on chances and dollars
	public RelativeLayout _AdviceOnChancesAndDollarsRelativeLayout = null;
	
	//Controle pour l'affichage du numero de version de l'application
	public RelativeLayout _ApplicationVersionNumberRelativeLayout = null;
	public TextView _ApplicationVersionNumberTextView = null;
	
	//Objet SharedPreferences privé pour la gestion des preferences utilisateur
	private LegerWebSharedPreferences _mLegerWebSharedPreferences = null;
	
	//Objet GUID du profile 
	private String _sProfileGUID = null;
	
	//Objet pour le context
	private Context _context = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interface_principale);
        getWindow().getAttributes().format = PixelFormat.RGBA_8888; //Format de pixel 32 bits pour la fenêtre
        
        //On dit à notre objet context d'être l'activity courante
        _context = this;
		
		//Initialisation des tabs l'interface principale 
		initTabHost();
		
		//Récupération des contenus de chacune des tabs
		_TabContentSurveys = (TabSurveys)findViewById(R.id.TabContentSurveys);
		_TabContentResults = (TabResults)findViewById(R.id.TabContentResults);
		_TabContentProfile = (TabProfile)findViewById(R.id.TabContentProfile);
		_TabContentInvite = (TabInvite)findViewById(R.id.TabContentInvite);
		_TabContentAbout = (TabAbout)findViewById(R.id.TabContentAbout);
		
		//Initialisation des objects RelativeLayout
		_AdviceOnChancesAndDollarsRelativeLayout = (RelativeLayout)findViewById(R.id.AdviceOnChancesAndDollarsRelativeLayout);
		_AdviceOnChancesAndDollarsRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent myIntent = new Intent(_context, HelpActivity.class);
				
				myIntent.putExtra("HelpHeaderResId", R.string.help_header_advice_chances_and_dollars);
				myIntent.putExtra("HelpTitleResId", R.string.help_title_advice_chances_and_dollars);
				myIntent.putExtra("HelpContentResId", R.string.help_content_advice_chances_and_dollars);
				
				_context.startActivity(myIntent);
			}
		});
		
		//Cache le numero de version de l'application par défaut
		_ApplicationVersionNumberRelativeLayout = (RelativeLayout)findViewById(R.id.ApplicationVersionNumberRelativeLayout);
		_ApplicationVersionNumberRelativeLayout.setVisibility(View.GONE);
		
		//Gere l'affichage du numero de version de l'application
		String sCurrentVersion = Utils.GetAppVersion(_context);
		_ApplicationVersionNumberTextView = (TextView)findViewById(R.id.ApplicationVersionNumberTextView);
		_ApplicationVersionNumberTextView.setText(sCurrentVersion);
		
		//Initialisaton de l'objet contenant les preference utilisateur
		_mLegerWebSharedPreferences = new LegerWebSharedPreferences(this);
		_sProfileGUID = _mLegerWebSharedPreferences.getCurrentProfileGUID(); 
		
		// The prompt comes back on every creation until the flag is set for this profile. That
		// happens when "No" is chosen or when the server call succeeds, not when "Yes" is clicked.
		if(!_mLegerWebSharedPreferences.getIsPopupViewedAskGcmForProfile(_sProfileGUID))
			showAskGcmDialog();
    }
    
    /**
     * Initialise les tabs du l'interface principale et assigne les tabs sui on été cliqués
     */
    private void initTabHost() {
		_objTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run before the first addTab() because this TabHost is fetched with
		// findViewById. The tab order below must match the index fields (Surveys 0, Results 1,
		// Invite 2, Profile 3, About 4).
		_objTabHost.setup();
		
		_SurveysTabSpec = _objTabHost.newTabSpec("TabSurveys");
		_SurveysTabSpec.setIndicator(this.getString(R.string.tab_label_surveys), getResources().getDrawable(R.drawable.tab_menu_surveys));
		_SurveysTabSpec.setContent(R.id.TabContentSurveys);
		_objTabHost.addTab(_SurveysTabSpec);
		
		_ResultsTabSpec = _objTabHost.newTabSpec("TabResults");
		_ResultsTabSpec.setIndicator(this.getString(R.string.tab_label_results), getResources().getDrawable(R.drawable.tab_menu_results));
		_ResultsTabSpec.setContent(R.id.TabContentResults);
		_objTabHost.addTab(_ResultsTabSpec);
		
		_InviteTabSpec = _objTabHost.newTabSpec("TabInvite");
		_InviteTabSpec.setIndicator(this.getString(R.string.tab_label_invite), getResources().getDrawable(R.drawable.tab_menu_invite));
		_InviteTabSpec.setContent(R.id.TabContentInvite);
		_objTabHost.addTab(_InviteTabSpec);
		
		_ProfileTabSpec = _objTabHost.newTabSpec("TabProfile");
		_ProfileTabSpec.setIndicator(this.getString(R.string.tab_label_profile), getResources().getDrawable(R.drawable.tab_menu_profile));
		_ProfileTabSpec.setContent(R.id.TabContentProfile);
		_objTabHost.addTab(_ProfileTabSpec);
		
		_AboutTabSpec = _objTabHost.newTabSpec("TabAbout");
		_AboutTabSpec.setIndicator(this.getString(R.string.tab_label_about), getResources().getDrawable(R.drawable.tab_menu_about));
		_AboutTabSpec.setContent(R.id.TabContentAbout);
		_objTabHost.addTab(_AboutTabSpec);
		
		//Évenement déclenché lorsqu'on change de tab dans l'interface principale
		_objTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			public void onTabChanged(String tabId) {
				// The version layout is hidden on every change and shown again only for About.
				_ApplicationVersionNumberRelativeLayout.setVisibility(View.GONE);
				
                if(tabId == _AboutTabSpec.getTag()) {
                	_ApplicationVersionNumberRelativeLayout.setVisibility(View.VISIBLE);
                	
	            	//Lance la fonction BindContent de la tab About à chaque affichage
					if(_TabContentAbout != null) {
						// The activity is passed in before BindContent(). About rebinds on every
						// display, while Results binds only once, until isDataBinded() reports
						// true.
						_TabContentAbout.setCurrentActivity(InterfacePrincipaleActivity.this);
						_TabContentAbout.BindContent();
					}
                }
                else if(tabId == _ResultsTabSpec.getTag()) {
	            	//Lance la fonction BindContent s'il y a lieu, lors du premier affichage du la tab Results
					if(_TabContentResults != null) {
						_TabContentResults.setCurrentActivity(InterfacePrincipaleActivity.this);
						
						if(!_TabContentResults.isDataBinded()) { //Engendre l'appel de la méthode BindContent uniquement si nécessaire
							_TabContentResults.BindContent();
						}
					}
                }
                else if(tabId == _SurveysTabSpec.getTag()) {
                	// Only the Surveys branch shows this layout and only the final else hides it.
                	// The About and Results branches leave it as it was.
                	_AdviceOnChancesAndDollarsRelativeLayout.setVisibility(View.VISIBLE);
                }
                else {
                	_AdviceOnChancesAndDollarsRelativeLayout.setVisibility(View.GONE);
                }
			}
		});

		//Réinitialise l'état de la tab lorsque l'on clique sur son onglet, puis l'affiche
		getTabWidget().getChildAt(_SurveysTabIndex).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				_TabContentSurveys.ResetTabState();
				getTabHost().setCurrentTabByTag(_SurveysTabSpec.getTag());
			}
		});		
		getTabWidget().getChildAt(_ResultsTabIndex).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				_TabContentResults.ResetTabState();
				getTabHost().setCurrentTabByTag(_ResultsTabSpec.getTag());
			}
		});
		getTabWidget().getChildAt(_InviteTabIndex).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				_TabContentInvite.ResetTabState();
				getTabHost().setCurrentTabByTag(_InviteTabSpec.getTag());
				// The sub-tab is bound after switching, so it is bound on every click on the
				// Invite indicator.
				_TabContentInvite.BindSubTab("Invite");
			}
		});
		getTabWidget().getChildAt(_ProfileTabIndex).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				_TabContentProfile.ResetTabState();
				getTabHost().setCurrentTabByTag(_ProfileTabSpec.getTag());
			}
		});
		getTabWidget().getChildAt(_AboutTabIndex).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				_TabContentAbout.ResetTabState();
				getTabHost().setCurrentTabByTag(_AboutTabSpec.getTag());
			}
		});
		
		//Assigne les couleurs aux tabs de l'interface
		setTabColors(_objTabHost);
	}
    
    /**
     * @param tabHost
     *
     * Assigne les couleurs aux tabs de l'interface
     */
    private void setTabColors(TabHost tabHost) {
    	try {
			// _tf is static. If loading fails, it keeps the value from an earlier load, or null if
			// none succeeded.
			_tf = Typeface.createFromAsset(getAssets(), _sDefaultFonts);
        } catch(Exception e) {}
        
    	TabWidget tw = tabHost.getTabWidget();
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_normal_gradient);
            
            // getChildTabViewAt(i) may not contain a title view, for example with a custom
            // indicator. In that case only the background is changed.
            TextView tv = (TextView) tw.getChildTabViewAt(i).findViewById(android.R.id.title);
            if(tv != null) {
            	tv.setTypeface(_tf);
            	tv.setTextSize(12);
            }
        }
 
		// This replaces the strip drawables of TabWidget's private fields through reflection. When
		// the fields are absent, setStripEnabled(false) is called instead. Any other failure is
		// ignored and the default strips stay.
		try {
			//Obtient les références vers les champs privé
			Field mBottomLeftStrip = tabHost.getTabWidget().getClass().getDeclaredField("mBottomLeftStrip");
			Field mBottomRightStrip = tabHost.getTabWidget().getClass().getDeclaredField("mBottomRightStrip");
			
			//Nécessaire s'il s'agit d'un champ privé
			if (!mBottomLeftStrip.isAccessible()) {
				mBottomLeftStrip.setAccessible(true);
			}
			if (!mBottomRightStrip.isAccessible()) {
				mBottomRightStrip.setAccessible(true);
			}
			
			//Mise à jour des éléments graphiques
			mBottomLeftStrip.set(tabHost.getTabWidget(), getResources().getDrawable(R.drawable.blank));
			mBottomRightStrip.set(tabHost.getTabWidget(), getResources().getDrawable(R.drawable.blank));
		} catch (NoSuchFieldException e) {	
			//Solution alternative lorsque les champs n'existent pas
			try {
				Method setStripEnabled = tabHost.getTabWidget().getClass().getDeclaredMethod("setStripEnabled", boolean.class);
				setStripEnabled.invoke(tabHost.getTabWidget(), false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {}
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result;
    	
    	//Si l'évenement KEYDOWN correspond au bouton back et que l'onglet Results est affiché,
    	//la tab Results décide si l'évenement doit être traité par l'activité
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		boolean bShouldHandleBackKey = true;
    		// On the Results tab, the tab decides first. If its onKeyDown returns false, the
    		// activity does not handle back and returns false.
    		if(_objTabHost.getCurrentTab() == _ResultsTabIndex) {
    			bShouldHandleBackKey = _TabContentResults.onKeyDown(keyCode, event);
    		}
    		
    		if(bShouldHandleBackKey) {
    			result = super.onKeyDown(keyCode, event);
    		}
    		else {
    			result = false;
    		}
        }
    	else {
    		result = super.onKeyDown(keyCode, event);
    	}
    	
    	return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        if(_TabContentAbout != null) {
        	try {
        		// Any failure here is ignored, including a null _WinnersViewflow, so a
        		// configuration change never stops on it.
        		_TabContentAbout._WinnersViewflow.onConfigurationChanged(newConfig);
        	} catch(Exception e) {}
        }
    }
    
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        //
        //Tout les resultats ou l'on a besoin de faire quelque chose dans une autre classe est mis ci-dessous
        //
        if(resultCode == RESULT_OK) {
        	// These request codes must match the ones used when the sub-activities were started.
        	// Results other than RESULT_OK are ignored.
        	switch(reqCode) {
	        	case TabSurveysPending.SURVEY_FILLED_REQUEST_CODE: //Resultat de la sous-tab choix M vs M
	        		_TabContentSurveys.BindContent();
					break;
				case TabSurveysPending.QUIZ_FILLED_REQUEST_CODE: //Resultat de la sous-tab evaluation de photos
	        		_TabContentSurveys.BindContent();
					break;
	        	case TabInviteInvite.INVITE_BY_EMAIL_REQUEST_CODE: //Resultat de la sous-tab inviter des amis
	        		// The invite history is only refreshed when the Invite tab is still the
	        		// current one.
	        		if(this.getTabHost().getCurrentTabTag().equals(_InviteTabSpec.getTag())) {
		        		_TabContentInvite.BindInviteHistory();
	        		}
					break;
				case TabInviteInvite.INVITE_FROM_ADDRESS_BOOK_REQUEST_CODE: //Resultat de la sous-tab inviter un amis de sa liste d'adresse
					// The chosen contact is read from data.getData() only when the Invite tab is
					// current.
					if(this.getTabHost().getCurrentTabTag().equals(_InviteTabSpec.getTag())) {
						//Récupération du data contenant le contact choisi
						Uri contactData = data.getData();
						
						//Envoi d'un invitation au contact choisi
						_TabContentInvite.SendInvitationToAddressBookContact(contactData);
					}
					break;
				case TabProfileMyProfile.PROFILE_CASHOUT_REQUEST_CODE: 
					_TabContentProfile.BindContent();
					
					break;
        	}
        }
    }
    
    /**
     * Popup pour confirmé l'utilisateur qu'il accepte de recevoir les nouvelles notifications sur la plate-forme Android
     */
    private void showAskGcmDialog() {
		//Initialisation du listener sur les bouton oui et non dans la popup
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	GcmUtility mGcmUtility = new GcmUtility(_context);
		        	String sRegistrationId = mGcmUtility.getRegistrationId();
		        	// These values are read when "Yes" is clicked and made final so the background
		        	// handler can use them.
		        	final String sLMID = _mLegerWebSharedPreferences.getCurrentProfileGUID();
		        	final String sEmailAddress = _mLegerWebSharedPreferences.getCurrentEmail();
		        	
		        	// An existing registration id is sent right away. Otherwise a handler is set
		        	// before registering, so the id produced in the background gets sent too.
		        	if(sRegistrationId != null && sRegistrationId.length() > 0)
		        		sendGcmRegistrationToLegerWeb(sRegistrationId, sLMID, sEmailAddress, LocalisationHelper.GetCurrentLanguageCode());
		        	else {
		        		mGcmUtility.setOnRegisteredInBackgroundHandler(new Handler() {
		        			
		        			@Override
		        			public void handleMessage(Message message) {
		        				// Only a message with what == 1 and a non-null obj counts as a new
		        				// registration id. Anything else is dropped.
		        				if(message != null && message.obj != null && message.what == 1) {
		        					String sNewRegistrationId = String.valueOf(message.obj);
			        				sendGcmRegistrationToLegerWeb(sNewRegistrationId, sLMID, sEmailAddress, LocalisationHelper.GetCurrentLanguageCode());
		        				}
		        			}
		        		});
		        		
		        		mGcmUtility.registerWithGcmService();
		        	}
		        	
		            break;
		        case DialogInterface.BUTTON_NEGATIVE:
		        	// Refusing marks the prompt as seen and disables notifications for this
		        	// profile, so it is not asked again.
		        	_mLegerWebSharedPreferences.setIsPopupViewedAskGcmForProfile(_sProfileGUID, true);
		        	_mLegerWebSharedPreferences.setIsGcmEnabled(_sProfileGUID, false);
		            break;
		        }
		    }
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getString(R.string.accept_gcm_alert_dialog_message))
			.setPositiveButton(this.getString(R.string.accept_gcm_alert_dialog_yes), dialogClickListener)
		    .setNegativeButton(this.getString(R.string.accept_gcm_alert_dialog_no), dialogClickListener).show();
    }
    
    /**
     * Sends the registration id to the server for the given profile. The local flags change only
     * in the success handler.
     */
    private void sendGcmRegistrationToLegerWeb(String sDeviceRegistrationId, String sLMID, String sEmailAddress, String sLanguageCode) {
    	//Objet pour les fonctions d'authentification
		PushAuthentificationController mPushAuthentificationController = new PushAuthentificationController();
		mPushAuthentificationController.setIsProfileConnectedGcmWebSuccessHandler(new Handler() {
			
			@Override
			public void handleMessage(Message message) {
				// The prompt is marked as seen only after the server accepts the registration.
				// After a failure, the prompt shows again at the next creation.
				_mLegerWebSharedPreferences.setIsPopupViewedAskGcmForProfile(_sProfileGUID, true);
				_mLegerWebSharedPreferences.setIsGcmEnabled(_sProfileGUID, true);
				
				Toast.makeText(_context, "Vous êtes maintenant enregistré au push notification de LégerWeb", Toast.LENGTH_LONG).show();
				Log.i(InterfacePrincipaleActivity.class.getSimpleName(), "Success lors de l'appel de la fonction IsProfileConnectedGcmWeb");
			}
		});
		mPushAuthentificationController.setIsProfileConnectedGcmWebErrorHandler(new Handler() {
			
			@Override
			public void handleMessage(Message message) {
				Log.e(InterfacePrincipaleActivity.class.getSimpleName(), "Erreur lors de l'appel de la fonction IsProfileConnectedGcmWeb");
			}
		});
		// The member has just accepted, so push goes out as 1; the stored flag is set on success.
		mPushAuthentificationController.setIsProfileConnectedGcmWeb(sLMID, sEmailAddress, sDeviceRegistrationId, sLanguageCode, true, true);
    }
    
	@Override
	public void onStart() {
		super.onStart();
		// Each session opened here is closed in onStop, so the start and end calls stay paired
		// across visible periods.
		FlurryAgent.onStartSession(this, ConfigFile.FlurryStatsKey);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
