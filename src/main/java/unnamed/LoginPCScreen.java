/*
 * Login screen built from account and password fields, a server picker, a register label and a
 * slide-out menu. Credentials are prefilled, in order of precedence, from the static pending pair,
 * from AutoPro's saved pair, or from the last account in the "arr_acc" file, which a background
 * thread loads. startLogin checks connectivity on a worker thread and then runs LoginTask, which
 * calls buildLoginPacket. update4 animates the menu and, while an auto-restart retry is active,
 * shows a countdown notice. loadResetInfo reads "arr_reset" to choose the server.
 */
package unnamed;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.tgame.model.Caption;

import dnd.AppListener;
import dnd.AutoPro;
import dnd.Binary;
import dnd.Char;
import dnd.DataCenter;
import dnd.Session;
import dnd.Utlis;
import dnd.mFont;

import java.util.Vector;

public class LoginPCScreen extends ListScreen {

   public SavedAccountField accountField;
   public TextField passwordField;
   private Button serverButton;
   private Button serverArrowButton;
   private int centerX;
   private int centerY;
   /**
    * Menu animation state: 1 sliding out, 2 fully open, -1 sliding back, -2 closed.
    */
   private int slideState = 0;
   private int fieldX;
   private int fieldY;
   /**
    * Set true by startLogin before LoginTask starts; saveFormAccount persists nothing while this
    * is false.
    */
   private boolean loggingIn;
   private boolean iconsPreloaded;
   /**
    * Holds String[]{user, pass} pairs; saveAccount keeps the most recently used pair last.
    */
   public Vector savedAccounts;
   private Vector menuItems;
   /**
    * The most recently constructed screen; the static applyDebugServer reads its account field.
    */
   public static LoginPCScreen instance;
   /**
    * Volatile because the render thread and the background loader thread both read and write the
    * pending pair.
    */
   private static volatile String pendingUser;
   private static volatile String pendingPassword;
   /**
    * Set by loadResetInfo only when the reset record's status is 0, and null otherwise; update4
    * abandons auto-retry while it is null.
    */
   ListEntry restartInfo;
   /**
    * Frames left before update4 calls loadResetInfo again; 0 means no retry is scheduled.
    */
   private int resetCountdown;
   private Button anchorButton;
   private Button registerButton;
   /**
    * Written into the login packet; set when an "arr_reset" record is read and cleared by a manual
    * login (command 1001).
    */
   private boolean fromReset;
   /**
    * Millisecond start of the 8-second notice countdown; 0 means no countdown is running.
    */
   public long countdownStart;
   private volatile boolean loadStarted = false;
   /**
    * While nonzero and less than 3000 ms old, update4 returns before showing any retry notice.
    */
   public long lastAttemptTime = 0L;
   private int retryCount = 0;


   public static LoginPCScreen reopenScreen() {
      // Closes any open session first, so the new screen always starts disconnected.
      if(Session.gI().isConnected()) {
         Session.gI().close();
      }
      LoginPCScreen screen = create2();
      return screen;
   }

   public static LoginPCScreen create2() {
      return (LoginPCScreen)(Gdx.app.getType() == Application.ApplicationType.Desktop? new LoginPCScreen() : new LoginPCScreen());
   }

   public LoginPCScreen() {
      instance = this;
      // Applies only when no character id is set. The counter is reset unless it is positive and
      // the network is not ready. For example, counter 1 with the network not ready stays 1; with
      // the network ready it becomes 0.
      if(Char.gI().idEntity == 0) {
         if(DataCenter.debugCounter2 <= 0 || DataCenter.gI().isNetworkReady) {
            DataCenter.debugCounter2 = 0;
         }
      }
      // Layout is relative to the centre. With height 240, centerY is 120, so the account field is
      // at y 118 and the password field at y 143.
      this.centerX = this.width / 2;
      this.centerY = this.height / 2;
      this.fieldX = this.centerX - 50;
      this.fieldY = this.centerY - 25;
      this.accountField = new SavedAccountField(this, this.fieldX, this.centerY - 27 + 25, 122, Caption.qR[1], this, -11, 0);
      this.addChild(this.accountField);
      this.accountField.maxLength = 50;
      this.passwordField = this.addIconButton(this.fieldX, this.centerY - 27 + 50, 122, Caption.qS[1], this, 1);
      this.passwordField.maxLength = 50;
      boolean credentialsFilled = false;
      // Check pending credentials first
      if(hasPendingAccount()) {
         this.accountField.setText(pendingUser);
         this.passwordField.setText(pendingPassword != null ? pendingPassword : "");
         credentialsFilled = true;
      }
      // Load accounts from file in BACKGROUND to avoid blocking the render thread
      if(!loadStarted) {
         loadStarted = true;
         // Runs on its own thread so file reads do not block rendering. A failure partway through
         // keeps the pairs already read.
         new Thread(() -> {
            try {
               savedAccounts = new Vector();
               PacketReader acarr_fileReader = null;
               try {
                  acarr_fileReader = Binary.createReader("arr_acc");
                  if(acarr_fileReader != null) {
                     // File layout: a short count, then count pairs of encoded user and password
                     // strings.
                     short count = acarr_fileReader.stream.readShort();

                     for(int i = 0; i < count; ++i) {
                        String[] acc = new String[]{Utlis.decodeString(acarr_fileReader.readString()), Utlis.decodeString(acarr_fileReader.readString())};
                        savedAccounts.add(acc);
                     }
                  }
               } catch (Exception e) {
                  Utlis.println(e);
               } finally {
                  if(acarr_fileReader != null) {
                     acarr_fileReader.close();
                  }
               }
               // Reset info is also loaded on the background thread
               loadResetInfo();
               // Auto-fill last account UI update (no file I/O, dispatch to GL thread)
               if (!hasPendingAccount() && savedAccounts != null && savedAccounts.size() > 0) {
                  String[] lastAcc = (String[]) savedAccounts.lastElement();
                  if (lastAcc != null && lastAcc.length >= 2) {
                     // Field updates go through postRunnable onto the render thread. The pending
                     // check is repeated because a pending pair may have been set while the file
                     // was loading.
                     Gdx.app.postRunnable(() -> {
                        if (!hasPendingAccount()) {
                           LoginPCScreen.this.accountField.setText(lastAcc[0]);
                           LoginPCScreen.this.passwordField.setText(lastAcc[1]);
                           setPending(lastAcc[0], lastAcc[1]);
                        }
                     });
                  }
               }
            } catch (Exception e) {
               System.err.println("[ERROR] LoginPCScreen.background failed: " + e.getMessage());
            }
         }, "LoginPC-bg-load").start();
      }
      // AutoPro's pair is copied into AppListener and applied only when nothing was prefilled from
      // the pending pair.
      AppListener.gI().accountName = AutoPro.savedUser;
      AppListener.gI().accountPassword = AutoPro.savedPassword;
      if(!credentialsFilled && !Utlis.isEmpty(AppListener.gI().accountName) && !Utlis.isEmpty(AppListener.gI().accountPassword)) {
         this.accountField.setText(AppListener.gI().accountName);
         this.passwordField.setText(AppListener.gI().accountPassword);
         setPending(AppListener.gI().accountName, AppListener.gI().accountPassword);
         credentialsFilled = true;
      }
      this.addLabel(this.accountField.cx + this.accountField.width / 2 - 50, this.centerY - 25 + 100, Caption.P, this, 1001, 13);
      this.addLabel(AppListener.gI().menuOffsetX, this.centerY, "", this, 1002, 59);
      // The server button and its arrow share command 1004, so either one opens the server list.
      // The button is widened by 20 px.
      this.serverButton = this.addLabel(this.fieldX, this.centerY - 25 - 2, "", this, 1004, -10);
      this.serverButton.setSize(this.serverButton.width + 20, this.serverButton.height);
      this.serverArrowButton = this.addLabel(this.serverButton.cx + this.serverButton.width + 2, this.centerY - 25 + 1, "", this, 1004, 12);
      this.registerButton = this.addLabel(this.accountField.cx + 26, this.centerY - 25 + 75, "Đăng ký", this, 2002, -17);
      this.addLabel(this.accountField.cx + this.accountField.width / 2 + 64, this.accountField.cy + 1, "", this, 1013, 12);
      this.menuItems = new Vector();

      // Auto-login if credentials filled and auto-login is enabled (from restart or startup)
      if(credentialsFilled && (AutoPro.autoLoginOnStart || GameState.nextMode == GameState.loginMode)) {
         AutoPro.autoLoginOnStart = false;
         GameState.nextMode = 0;
         startLogin();
      }
   }

   /**
    * A pending pair exists when the user name is non-empty; its password may be empty.
    */
   private static boolean hasPendingAccount() {
      return !Utlis.isEmpty(pendingUser);
   }

   private static void setPending(String user, String pass) {
      // An empty user never replaces an existing pending pair; a null password is stored as "".
      if (Utlis.isEmpty(user)) return;
      pendingUser = user;
      pendingPassword = pass != null ? pass : "";
   }

   public static LoginPCScreen getInstance() {
      return instance;
   }

   @Override
   public final void onOpen() {
   }

   @Override
   public final void update4() {
      try {
         super.update4();
         Thread.yield(); // Nhường CPU cho thread khác
      } catch (Exception e) {
         System.err.println("[ERROR] LoginPCScreen.b() failed: " + e.getMessage());
      }
      // Counts frames. For example, after a status-nonzero record sets it to 20, loadResetInfo
      // runs again 20 frames later.
      if(this.resetCountdown > 0) {
         --this.resetCountdown;
         if(this.resetCountdown == 0) {
            this.loadResetInfo();
         }
      }

      // Item i moves up 4*(i+1) px per frame towards 22*(i+1) px above the anchor. Every item
      // needs 6 frames (22/4 rounded up), so the last item's clamp marks the whole menu as open.
      if(this.slideState == 1) {
         for(int i = 0; i < this.menuItems.size(); ++i) {
            Button item;
            if((item = (Button)this.menuItems.elementAt(i)).hidden) {
               item.setHidden(false);
            }

            if(item.cy > this.anchorButton.cy - (i + 1) * 22) {
               item.cy -= 4 * (i + 1);
            } else {
               item.cy = (short)(this.anchorButton.cy - (i + 1) * 22);
               if(i == this.menuItems.size() - 1) {
                  this.slideState = 2;
               }
            }
         }
      } else if(this.slideState == -1) {
         // Mirrors the slide-out: items move down at the same per-item speed, clamp to the anchor
         // and are hidden, and the last one's arrival sets state -2.
         for(int i = 0; i < this.menuItems.size(); ++i) {
            Button item;
            if((item = (Button)this.menuItems.elementAt(i)).cy + 4 * (i + 1) < this.anchorButton.cy) {
               item.cy += 4 * (i + 1);
            } else {
               item.cy = this.anchorButton.cy;
               item.setHidden(true);
               if(i == this.menuItems.size() - 1) {
                  this.slideState = -2;
               }
            }
         }
      }
      // The server label is refreshed every frame, so a server change in setServer shows up at
      // once.
      this.serverButton.label = DataCenter.gI().currentServer.displayName();
      if(!this.iconsPreloaded) {
         this.iconsPreloaded = true;
         DataCenter.preloadClientIcons();
      }
      long currentTimeMillis = System.currentTimeMillis();
      // Retry notices appear only while the network is not ready, no captcha is pending and the
      // auto-retry counter is positive.
      if(!DataCenter.gI().isNetworkReady && !DataCenter.gI().INPUT_CAPTCHA && DataCenter.debugCounter2 > 0) {
         // Đảm bảo restartInfo đã được load
         if(restartInfo == null) {
            loadResetInfo();
         }
         // Without a reset record the retry is abandoned: the counter and both timestamps are
         // cleared.
         if(restartInfo == null) {
            DataCenter.debugCounter2 = 0;
            this.countdownStart = 0L;
            this.lastAttemptTime = 0L;

            return;
         }

         // Anti-spam: đợi ít nhất 3 giây giữa các lần kết nối
         if(this.lastAttemptTime > 0 && currentTimeMillis - this.lastAttemptTime < 3000) {
            return;
         }

         // Reset lastAttemptTime nếu đã đủ 3s
         if(this.lastAttemptTime > 0 && currentTimeMillis - this.lastAttemptTime >= 3000) {
            this.lastAttemptTime = 0L;
         }

         // Hiển thị dialog nếu chưa có
         boolean hasDialog = false;

         // Any MessageDialog2 with mode3 3 anywhere on the screen stack suppresses a new notice.
         for(int index = 0; index < screenStack.size(); ++index) {
            WidgetContainer widget;
            if((widget = (WidgetContainer)screenStack.elementAt(index)) instanceof MessageDialog2 && ((MessageDialog2)widget).mode3 == 3) {
               hasDialog = true;
               break;
            }
         }

         if(!hasDialog) {
            // Bắt đầu countdown mới nếu chưa có, sau đó giảm dần
            int countdownSeconds;
            // Seconds left are 8 minus whole elapsed seconds. For example, 2500 ms elapsed gives
            // 6; at 8000 ms or more the value is 0 or less, so the countdown restarts at 8.
            if(this.countdownStart == 0L || (countdownSeconds = 8 - (int)((currentTimeMillis - this.countdownStart) / 1000L)) <= 0) {
               // Bắt đầu countdown mới từ 8 giây
               this.countdownStart = currentTimeMillis;
               countdownSeconds = 8;
            }
            showNotice(Caption.oU, countdownSeconds);
         }
         return;
      }

   }

   @Override
   public final void onEnter() {
   }

   @Override
   public final void draw(CanvasRenderer g) {
      try {
         // Decremented once per draw. On the frame it reaches 0 the server list is requested and
         // the rest of that frame is not drawn.
         if (AppListener.gI().serverListDelay > 0) {
            AppListener.gI().serverListDelay--;
            if (AppListener.gI().serverListDelay == 0) {
               DataCenter.gI().requestServerList();
               return;
            }
         }
         super.draw(g);
         ImageData iconTool = AutoPro.getIconTool();

         if (iconTool == null || iconTool.width == 0 || iconTool.height == 0) {
            ImageData.newBlank(1, 1);
         }

         ImageData pe = AutoPro.getIconTool2();
         // The image is centred horizontally and drawn at a third of its size times the zoom. For
         // example, 300 px wide at zoom 2 draws 200 px wide.
         g.drawTextureRotated(pe, 0, 0, pe.width, pe.height, 0, DataCenter.gI().widthScreen / 2, this.fieldY - 10 + mFont.getLineHeight(mFont.fontMedium) / 2, (pe.width / 3) * DataCenter.gI().zoomLevel, (pe.height / 3) * DataCenter.gI().zoomLevel, 33);

         // When DataCenter.ar is set on a non-desktop platform, the server controls are hidden;
         // otherwise the caption is drawn beside the account field.
         if (DataCenter.ar && !AppListener.isDesktop()) {
            this.serverButton.setHidden(true);
            this.serverArrowButton.setHidden(true);
         } else {
            mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.qS[2], this.accountField.cx - 10, this.fieldY + mFont.getLineHeight(mFont.fontMedium) / 2, 1, -6488, -16742145);
         }
         mFont.drawDefaultText(g, "Làng lá", 8 + AppListener.gI().menuOffsetX, 8, 0, -1);

         // Menu labels are drawn only when fully open; a pressed item's label is shifted 1 px
         // right and down.
         if (this.slideState == 2) {
            for (int i = 0; i < this.menuItems.size(); ++i) {
               Button item = (Button) this.menuItems.elementAt(i);
               TilePoint point = item;
               if (item.isPressed()) {
                  mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.rV[i], point.cx - 4, point.cy + 9, 1, -1, -16777216);
               } else {
                  mFont.drawTextWithOutline(mFont.fontLarge, g, Caption.rV[i], point.cx - 5, point.cy + 8, 1, -1, -16777216);
               }
            }
         }

         // Show loading indicator during iOS preload
         if (BaseWindow.iosLoaderStarted) {
            int screenW = DataCenter.gI().widthScreen;
            int screenH = DataCenter.gI().heightScreen;
            mFont.drawTextAnimated(mFont.fontLarge, g, Caption.qG, screenW / 2, screenH - 45, 2, -2560, 2, 1);
         }

         // Requests music id -1 on every frame this screen draws.
         AudioManager.getInstance().setMusicId(-1);
      } catch (Exception e) {
         System.err.println("[ERROR] LoginPCScreen.a() failed: " + e.getMessage());
      }
   }

   @Override
   public final Vector buildHitRegions() {
      Vector register = super.buildHitRegions();
      // The full-screen region of type 2000 is added after the parent's regions; onPointerPressed
      // uses it to collapse the menu.
      register.add(new GuiEvent(2000, 0, 0, this.width, this.height, (ScrollBar)null, this));
      return register;
   }

   @Override
   public final void onCommand(int command, Object data, BaseScreen source) {
      // Every command except the toggle (1010) starts collapsing the menu.
      if(command != 1010) {
         this.slideState = -1;
      }

      switch(command) {
         // Manual login clears fromReset, and applyDebugServer sets the target address before
         // startLogin reads it.
         case 1001: // Đăng nhập
            fromReset = false;
            LoginPCScreen.applyDebugServer();
            this.startLogin();
            return;
         case 1002:
            // Picks indices 0, 1, 2, the last two, 6 and third-from-last of Caption.sC. For
            // example, with length 10 the indices are 0, 1, 2, 8, 9, 6, 7.
            short[] selected = new short[]{0, 1, 2, (short)(Caption.sC.length - 2), (short)(Caption.sC.length - 1), 6, (short)(Caption.sC.length - 3)};
            String[] labels = new String[selected.length];
            for (int i = 0; i < labels.length; ++i) {
               labels[i] = Caption.sC[selected[i]];
            }
            this.pushScreen(new CharacterMenuDialog(this, new MenuData(0, selected, labels), 0));
            return;
         case 1004: // Chọn server
            // The dialog reports its selection back as command 1005 with the chosen ServerInfo.
            this.pushScreen(new ServerListDialog(DataCenter.gI().currentServer, this, 1005));
            return;
         case 1005: // Chọn server
            // serverChangePending is set before the open session is closed.
            if(Session.gI().isConnected()) {
               DataCenter.gI().serverChangePending = true;
               Session.gI().close();
            }
            DataCenter.gI().setServer((ServerInfo)data);
            return;
         case 1006:
            this.pushScreen(new LoginDialog(this));
            return;
         case 1007:
            this.pushScreen(new SettingsDialog(this));
            return;
         case 1008:
            this.pushScreen(new DisplaySettingsDialog(this));
            return;
         case 1010:
            // slideState above 0 (opening or open) starts closing; any other state starts opening.
            if(slideState > 0) {
               slideState = -1;
            } else {
               slideState = 1;
            }
            return;
         case 1011:
            DataCenter.gI().currentScreen.showMessage(Caption.bP, 2001, this);
            return;
         case 1012:
            this.pushScreen(new OptionsDialog(this));
            return;
         case 1013:
            // The editor reports the chosen pair, or null, back as command 1014.
            this.pushScreen(new ArrayEditorDialog(savedAccounts, this, 1014));
            return;
         case 1014: // Sau khi chọn account trong ArrayEditorDialog (UI mode, không tự login)
            String[] uds = (String[])data;
            // A null choice clears both fields; a pair only fills them and never starts a login.
            if (uds == null) {
               this.accountField.setText("");
               this.passwordField.setText("");
               return;
            }
            this.accountField.setText(uds[0]);
            this.passwordField.setText(uds[1]);
            return;
         case 2002:
            Gdx.net.openURI("http://game-portal.example/");
            return;
         default:
            return;
      }
   }

   @Override
   public final void onAction(int action) {}

   @Override
   public final void onClose() {
      this.showMessage(Caption.iw, 2002, this);
   }

   @Override
   public final void onPointerPressed(GuiEvent event, int x, int y) {
      switch(event.type) {
         case 2000:
            this.slideState = -1;
            break;
      }
   }

   private void loadResetInfo() {
      // Runs only while the network is not ready.
      if(!DataCenter.gI().isNetworkReady) {
         try {
            PacketReader reader;
            if((reader = Binary.createReader("arr_reset")) != null) {
               ListEntry entry;
               (entry = new ListEntry(this, null)).label = Utlis.decodeString(reader.readString());
               entry.value = Utlis.decodeString(reader.readString());
               entry.hint = Utlis.decodeString(reader.readString());
               entry.extra = reader.readString();
               entry.kind = reader.stream.readShort();
               entry.selectedIndex = reader.stream.readInt();
               entry.pageIndex = reader.stream.readInt();
               entry.sortIndex = reader.stream.readInt();
               short status = reader.stream.readShort();
               // Set whenever a record is read, whatever its status.
               fromReset = true;
               if(status == 0) {
                  this.restartInfo = entry;

                  // Đọc file cờ restart riêng để xác định có phải là auto-restart không
                  PacketReader flagReader;
                  // The flag file is read once and then overwritten with 0, even if reading fails.
                  // Value 1 plus config flag 18 sets debugCounter2 to 1, which drives the retry
                  // notice in update4.
                  if ((flagReader = Binary.createReader("arr_restart_flag")) != null) {
                     try {
                        byte restartFlag = flagReader.stream.readByte();
                        if (restartFlag == 1) {
                           // Chỉ enable auto-login nếu setting autoLoginRestart đang bật
                           if (GameConfig.getInstance().getFlag(18)) {
                              DataCenter.debugCounter2 = 1;
                              System.out.println("[LoginPCScreen] Auto-restart detected, enabling auto-login");
                           } else {
                              System.out.println("[LoginPCScreen] Auto-restart flag found but setting is disabled, skipping auto-login");
                           }
                        }
                        flagReader.close();
                        // Xóa file cờ sau khi đọc
                        DataWriter writer = new DataWriter();
                        writer.writeByte(0);
                        writer.saveToFile("arr_restart_flag");
                     } catch (Exception e) {
                        if (flagReader != null) flagReader.close();
                        // Lỗi khi đọc - vẫn xóa file cờ
                        try {
                           DataWriter writer = new DataWriter();
                           writer.writeByte(0);
                           writer.saveToFile("arr_restart_flag");
                        } catch (Exception ex) {}
                     }
                  }

                  try {
                     // Reads an optional trailing short. If it is above 0, a server name follows
                     // and a ServerInfo is built from the record's host and port. Missing data
                     // throws, and the server list below is searched instead.
                     if(reader.stream.readShort() > 0) {
                        ServerInfo server;
                        (server = new ServerInfo()).host = entry.extra;
                        server.port = entry.kind;
                        server.name = reader.readString();
                        DataCenter.gI().setServer(server);
                        reader.close();
                        return;
                     }
                  } catch (Exception e) {
                  }

                  // Tìm server trùng host và port trong danh sách
                  for (int group = 0; group < DataCenter.gI().arrayServers.length; ++group) {
                     try {
                        for (int index = 0; index < DataCenter.gI().arrayServers[group].servers.length; ++index) {
                           ServerInfo server;
                           if ((server = DataCenter.gI().arrayServers[group].servers[index]).host.toLowerCase().equals(entry.extra.toLowerCase()) && server.port == entry.kind) {
                              DataCenter.gI().setServer(server);
                              reader.close();
                              return;
                           }
                        }
                     } catch (Exception e) {
                     }
                  }

               } else {
                  // A nonzero status clears restartInfo and schedules a retry in 20 frames.
                  this.restartInfo = null;
                  this.resetCountdown = 20;
               }
            }

            if (reader != null) {
               reader.close();
            }
         } catch (Exception e) {
            Utlis.println(e);
         }

      }
   }

   public final void saveFormAccount() {
      // The user is trimmed and lowercased and the password trimmed. Nothing is saved unless
      // startLogin has set loggingIn.
      this.saveAccount(this.accountField.getText().trim().toLowerCase(), this.passwordField.getText().trim(), loggingIn);
   }

   public final void saveAccount(String user, String pass, boolean save) {
      if(save) {
         try {
            // An empty user or password adds nothing, but the file is still rewritten below.
            if(user.length() > 0 && pass.length() > 0) {
               boolean found = false;

               for(int i = 0; i < this.savedAccounts.size(); ++i) {
                  String[] entry;
                  // An existing user's array is updated with the new password and moved to the
                  // end, so the last element stays the most recent.
                  if((entry = (String[])this.savedAccounts.elementAt(i))[0].equals(user)) {
                     this.savedAccounts.removeElementAt(i);
                     entry[0] = user;
                     entry[1] = pass;
                     this.savedAccounts.addElement(entry);
                     found = true;
                     break;
                  }
               }

               if(!found) {
                  this.savedAccounts.addElement(new String[]{user, pass});
               }
            }
         } catch (Exception e) {
            Utlis.println(e);
         }

         this.writeSavedAccounts();
      }
   }

   private void writeSavedAccounts() {
      DataWriter writer = null;

      try {
         writer = new DataWriter();
         // Writes the same layout the constructor's loader reads: a short count, then encoded user
         // and password strings.
         writer.writeShort(this.savedAccounts.size());

         for(int i = 0; i < this.savedAccounts.size(); ++i) {
            String[] entry = (String[])this.savedAccounts.elementAt(i);
            writer.writeString(Utlis.encodeString(entry[0]));
            writer.writeString(Utlis.encodeString(entry[1]));
         }

         writer.saveToFile("arr_acc");
      } catch (Exception e) {
         Utlis.println(e);
      } finally {
         if(writer != null) {
            writer.close();
         }

      }

   }

   public static void applyDebugServer() {
      try {
         // Without "@" in the account text, the current server's host and port become the target.
         // With "@" and a part before it whose MD5 matches the fixed digest, the current server is
         // replaced with the local entry. With "@" and no match, the target is left unchanged.
         // Exceptions are discarded.
         Session.gI().close();
         String text;
         if((text = instance.accountField.getText()) == null || !text.contains("@")) {
            DataCenter.gI().ipServer = DataCenter.gI().currentServer.host;
            DataCenter.gI().portServer = DataCenter.gI().currentServer.port;
            return;
         }

         String[] parts;
         if((parts = text.split("@"))[0] != null && Utlis.calculateMD5(parts[0]).equals("112246a1a984f3f6a0d2239be249d085")) {
            ServerInfo server;
            (server = new ServerInfo()).serverId = 100;
            server.name = "Làng Lá";
            server.host = "localhost";
            server.port = 6868;
            DataCenter.gI().currentServer = server;
            DataCenter.gI().ipServer = server.host;
            DataCenter.gI().portServer = server.port;
         }
      } catch (Exception e) {

      }

   }

   public final void startLogin() {
      // The pending pair is stored before the worker starts, so a reopened screen prefills it.
      setPending(this.accountField.getText().trim(), this.passwordField.getText());

      new Thread(() -> {

          // Check server connection in background
          if (!Utlis.checkServerConnection()) {
              Gdx.app.postRunnable(() -> {
                  // Chỉ show error nếu chưa trong auto-retry mode
                  if (DataCenter.debugCounter2 == 0) {
                      this.createDialog(Caption.j);
                  }
              });
              return;
          }

          // Remember the entered credentials
          AutoPro.savedUser = this.accountField.getText();
          AutoPro.savedPassword = this.passwordField.getText();
          // Show loading screen
          this.showLoadingScreen();

          // Set before LoginTask runs, so a later saveFormAccount persists the pair.
          this.loggingIn = true;

          new Thread(new LoginTask(this)).start();
      }, "LoginPC-network-check").start();
   }

   public final Packet buildLoginPacket() {
      Packet packet = null;

      try {
         // Field order: account, password, an extra parameter only for server type 5, VER1, VER2,
         // fromReset. An exception returns whatever was already written, or null if creation
         // failed.
         packet = Packet.createPacket123((byte)-127);
         packet.writeString(this.accountField.getText());

         packet.writeString(this.passwordField.getText());
         if(DataCenter.gI().currentServer.serverType == 5) {
            packet.writeString(DataCenter.gI().currentServer.params[0]);
         }
         packet.writeChar(DataCenter.gI().VER1);
         packet.writeChar(DataCenter.gI().VER2);
         packet.writeBool(fromReset);
      } catch (Exception e) {
         Utlis.println(e);
      }

      return packet;
   }

   public final void fillUsername(String name) {
      this.accountField.setText(name);
      // Blocks the calling thread for one second between setting the name and clearing the
      // password.
      Utlis.sleep(1000L);
      this.passwordField.setText("");
   }

   // Accessor used by SavedAccountField
   static SavedAccountField getAccountField(LoginPCScreen screen) {
      return screen.accountField;
   }
}
