/*
 * Runs a Swing window that keeps a list of user and password pairs, stored through Binary and
 * DataWriter under the name arr_acc, and starts any chosen pair as a separate JVM running
 * DesktopLauncher. The accounts vector holds the data: each add, edit or delete changes it, then
 * reloadTable rebuilds the table model from it and saveAccounts writes it back. Row positions key
 * the stickIndices set, which the Stick column, the side checkbox and Start All all share, so
 * deleting a row must renumber it. main sets the storage path before the window loads accounts.
 */
package com.belrelix.langlalau;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;

import dnd.Binary;
import unnamed.PacketReader;
import dnd.Utlis;
import unnamed.DataWriter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class AccountManagerLauncher {
    private final JFrame frame;
    private final DefaultTableModel tableModel;
    private final JTable accountTable;
    private final JTextField txtUser = new JTextField();
    private final JPasswordField txtPass = new JPasswordField();
    /**
     * Each entry is a two-element array, user at 0 and password at 1, and its position equals its
     * table row.
     */
    private final Vector<String[]> accounts = new Vector<>();
    /**
     * Row positions of accounts marked for Start All; kept only in memory, so loadAccounts clears
     * it and saveAccounts does not write it.
     */
    private final Set<Integer> stickIndices = new HashSet<>();
    /**
     * Set while the code itself writes the Stick column, so the model listener does not treat
     * those writes as user clicks.
     */
    private boolean suppressStickEvents = false;

    public AccountManagerLauncher() {
        frame = new JFrame("Account Manager - LangLa");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(680, 320);
        frame.setLocationRelativeTo(null);
        frame.setLayout(new BorderLayout(8, 8));

        tableModel = new DefaultTableModel(new Object[] {"User", "Stick"}, 0) {
            @Override
            public Class<?> getColumnClass(int columnIndex) {
                // Reporting Boolean for column 1 makes JTable draw and edit the Stick cells as
                // checkboxes.
                return columnIndex == 1 ? Boolean.class : String.class;
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                // Only Stick is editable; user names change only through the form and its buttons.
                return column == 1;
            }
        };
        accountTable = new JTable(tableModel);
        accountTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        accountTable.setFillsViewportHeight(true);
        accountTable.setRowHeight(22);
        // Row indices must equal positions in accounts and stickIndices, which sorting the view
        // would break.
        accountTable.setAutoCreateRowSorter(false);
        JScrollPane scroll = new JScrollPane(accountTable);
        scroll.setPreferredSize(new Dimension(200, 0));
        JPanel leftPanel = new JPanel(new BorderLayout(4, 4));
        leftPanel.add(scroll, BorderLayout.CENTER);
        JCheckBox chkStick = new JCheckBox("Stick account này");
        leftPanel.add(chkStick, BorderLayout.SOUTH);
        frame.add(leftPanel, BorderLayout.WEST);

        JPanel right = new JPanel(new BorderLayout(5, 5));
        JPanel fields = new JPanel(new GridLayout(4, 1, 4, 4));
        fields.add(new JLabel("User:"));
        fields.add(txtUser);
        fields.add(new JLabel("Pass:"));
        fields.add(txtPass);
        right.add(fields, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 5));
        JButton btnAdd = new JButton("Thêm");
        JButton btnUpdate = new JButton("Sửa");
        JButton btnDelete = new JButton("Xóa");
        JButton btnOpen = new JButton("Start");
        JButton btnStartAll = new JButton("Start All");
        buttons.add(btnAdd);
        buttons.add(btnUpdate);
        buttons.add(btnDelete);
        buttons.add(btnOpen);
        buttons.add(btnStartAll);
        right.add(buttons, BorderLayout.SOUTH);
        frame.add(right, BorderLayout.CENTER);

        accountTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                int idx = accountTable.getSelectedRow();
                // A selection of -1, as after reloadTable clears the rows, leaves the form as it
                // is.
                if (idx >= 0 && idx < accounts.size()) {
                    String[] acc = accounts.elementAt(idx);
                    txtUser.setText(acc[0]);
                    txtPass.setText(acc[1]);
                    chkStick.setSelected(stickIndices.contains(idx));
                }
            }
        });

        tableModel.addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Skips writes made by reloadTable or the side checkbox, which have already
                // updated stickIndices.
                if (suppressStickEvents) {
                    return;
                }
                // The row inserts and deletes of a rebuild arrive as INSERT or DELETE events; only
                // a clicked Stick cell matters here.
                if (e.getType() != TableModelEvent.UPDATE) {
                    return;
                }
                int column = e.getColumn();
                if (column != 1) {
                    return;
                }
                // For example, clicking the checkbox in row 2 gives one UPDATE event with first
                // row 2 and column 1, so 2 is added to or removed from stickIndices.
                int row = e.getFirstRow();
                if (row < 0 || row >= accounts.size()) {
                    return;
                }
                Object val = tableModel.getValueAt(row, column);
                boolean checked = val instanceof Boolean && ((Boolean) val).booleanValue();
                if (checked) {
                    stickIndices.add(row);
                } else {
                    stickIndices.remove(row);
                }
                // The side checkbox follows the cell only when the edited row is the selected one.
                if (accountTable.getSelectedRow() == row) {
                    chkStick.setSelected(checked);
                }
            }
        });

        chkStick.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e) {
                int idx = accountTable.getSelectedRow();
                // With no row selected the tick is undone, since there is no account to mark.
                if (idx < 0) {
                    chkStick.setSelected(false);
                    return;
                }
                if (chkStick.isSelected()) {
                    stickIndices.add(idx);
                } else {
                    stickIndices.remove(idx);
                }
                // The flag makes the model listener return early for this write; clearing it right
                // after matters, or later clicks in the Stick column would be ignored.
                suppressStickEvents = true;
                tableModel.setValueAt(chkStick.isSelected(), idx, 1);
                suppressStickEvents = false;
            }
        });

        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // User names are trimmed and lower-cased, so " Bob " and "bob" name the same
                // account; the password is kept as typed.
                String user = txtUser.getText().trim().toLowerCase();
                String pass = new String(txtPass.getPassword());
                if (!user.isEmpty() && !pass.isEmpty()) {
                    boolean updated = false;
                    // An existing user gets the new password in place instead of a second row,
                    // keeping its position and stick mark.
                    for (int i = 0; i < accounts.size(); ++i) {
                        String[] acc = accounts.elementAt(i);
                        if (acc[0].equals(user)) {
                            acc[1] = pass;
                            updated = true;
                            break;
                        }
                    }
                    if (!updated) {
                        accounts.add(new String[] {user, pass});
                    }
                    reloadTable();
                    saveAccounts();
                } else {
                    // Message type 2 is WARNING_MESSAGE.
                    JOptionPane.showMessageDialog(frame, "User và Pass không được trống.", "Thông báo", 2);
                }
            }
        });
        btnUpdate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int idx = accountTable.getSelectedRow();
                if (idx >= 0 && idx < accounts.size()) {
                    String user = txtUser.getText().trim().toLowerCase();
                    String pass = new String(txtPass.getPassword());
                    if (!user.isEmpty() && !pass.isEmpty()) {
                        // The row is changed in place, so its index and stick mark stay the same.
                        String[] acc = accounts.elementAt(idx);
                        acc[0] = user;
                        acc[1] = pass;
                        reloadTable();
                        saveAccounts();
                    } else {
                        JOptionPane.showMessageDialog(frame, "User và Pass không được trống.", "Thông báo", 2);
                    }
                } else {
                    JOptionPane.showMessageDialog(frame, "Hãy chọn một tài khoản để sửa.", "Thông báo", 1);
                }
            }
        });
        btnDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int idx = accountTable.getSelectedRow();
                if (idx >= 0 && idx < accounts.size()) {
                    // 0 is YES_NO_OPTION for the dialog and YES_OPTION for its answer, so only Yes
                    // deletes.
                    if (JOptionPane.showConfirmDialog(frame, "Xóa tài khoản này?", "Xác nhận", 0) == 0) {
                        accounts.remove(idx);
                        // Must run before reloadTable, which reads stickIndices to fill the Stick
                        // column.
                        shiftStickIndicesAfterRemoval(idx);
                        reloadTable();
                        saveAccounts();
                    }
                }
            }
        });
        btnOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int idx = accountTable.getSelectedRow();
                if (idx >= 0 && idx < accounts.size()) {
                    String[] acc = accounts.elementAt(idx);
                    launchGameWithAccount(acc[0], acc[1]);
                } else {
                    JOptionPane.showMessageDialog(frame, "Hãy chọn một tài khoản để Open.", "Thông báo", 1);
                }
            }
        });
        btnStartAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (stickIndices.isEmpty()) {
                    JOptionPane.showMessageDialog(frame, "Chưa stick account nào.", "Thông báo", 1);
                    return;
                }
                // Runs on its own thread so the three-second pauses between starts do not freeze
                // the window; ticked accounts start in row order.
                new Thread(() -> {
                    for (int i = 0; i < accounts.size(); ++i) {
                        if (stickIndices.contains(i)) {
                            String[] acc = accounts.elementAt(i);
                            launchGameWithAccount(acc[0], acc[1]);
                            try {
                                // An interrupt only cuts the current pause short; the loop carries
                                // on.
                                Thread.sleep(3000);
                            } catch (InterruptedException e1) {}
                        }
                    }
                }, "StartAll-Launcher").start();
            }
        });
    }

    /**
     * Rebuilds every row from accounts and stickIndices, then restores the previous selection
     * index when it is still in range.
     */
    private void reloadTable() {
        // The flag covers the whole rebuild so no listener reacts to it.
        suppressStickEvents = true;
        // Read before setRowCount(0), which drops the selection.
        int selectedRow = accountTable.getSelectedRow();
        tableModel.setRowCount(0);
        for (int i = 0; i < accounts.size(); ++i) {
            String[] acc = accounts.elementAt(i);
            tableModel.addRow(new Object[] {acc[0], stickIndices.contains(i)});
        }
        suppressStickEvents = false;
        // For example, deleting the last of three rows while row 2 is selected leaves 2 out of
        // range for two accounts, so no row is reselected.
        if (selectedRow >= 0 && selectedRow < accounts.size()) {
            accountTable.setRowSelectionInterval(selectedRow, selectedRow);
        } else if (accounts.isEmpty()) {
            accountTable.clearSelection();
        }
    }

    /**
     * Renumbers marks after a delete; for example {1, 3, 4} with row 3 removed becomes {1, 3}: 1
     * stays, 3 is dropped, 4 becomes 3.
     */
    private void shiftStickIndicesAfterRemoval(int removedIdx) {
        // A fresh set is built because changing a HashSet while iterating it throws
        // ConcurrentModificationException.
        Set<Integer> updated = new HashSet<>();
        for (Integer idx : stickIndices) {
            // idx unboxes here, so this compares values, not Integer identity.
            if (idx == removedIdx) {
                continue;
            }
            if (idx > removedIdx) {
                updated.add(idx - 1);
            } else {
                updated.add(idx);
            }
        }
        stickIndices.clear();
        stickIndices.addAll(updated);
    }

    /**
     * Replaces the in-memory list with what is stored, clears all stick marks, then rebuilds the
     * table.
     */
    private void loadAccounts() {
        accounts.clear();
        stickIndices.clear();
        PacketReader r = null;
        try {
            r = Binary.createReader("arr_acc");
            if (r != null) {
                // Layout must mirror saveAccounts: a short count, then user and pass per account
                // as strings run through the Utlis encoding. A null reader leaves the list
                // empty. A failure part-way keeps the accounts read so far.
                short n = r.stream.readShort();
                for (int i = 0; i < n; ++i) {
                    String user = Utlis.decodeString(r.readString());
                    String pass = Utlis.decodeString(r.readString());
                    accounts.add(new String[] {user, pass});
                }
            }
        } catch (Exception ex) {
            Utlis.println(ex);
        } finally {
            if (r != null) {
                r.close();
            }
        }
        reloadTable();
    }

    /**
     * Writes the whole list in the layout loadAccounts reads: the count as a short, then each user
     * and password passed through Utlis.encodeString; a failure is only logged.
     */
    private void saveAccounts() {
        DataWriter w = null;
        boolean exceptionThrown = true;
        try {
            w = new DataWriter();
            exceptionThrown = true;
            w.writeShort(accounts.size());
            for (int i = 0; i < accounts.size(); ++i) {
                String[] acc = accounts.elementAt(i);
                w.writeString(Utlis.encodeString(acc[0]));
                w.writeString(Utlis.encodeString(acc[1]));
            }
            w.saveToFile("arr_acc");
            exceptionThrown = false;
        } catch (Exception ex) {
            Utlis.println(ex);
            exceptionThrown = false;
        } finally {
            if (exceptionThrown && w != null) {
                w.close();
            }
        }
        if (w != null) {
            w.close();
        }
    }

    /**
     * Starts a new JVM from the same Java install and class path, with DesktopLauncher as main
     * class and the user and password as its two arguments.
     */
    private void launchGameWithAccount(String user, String pass) {
        try {
            String javaHome = System.getProperty("java.home");
            String javaBin = javaHome + File.separator + "bin" + File.separator + "java";
            String classpath = System.getProperty("java.class.path");
            String mainClass = DesktopLauncher.class.getName();
            ProcessBuilder builder = new ProcessBuilder(new String[] {javaBin, "-cp", classpath, mainClass, user, pass});
            // The child's output is never read here, so a full pipe would stop the game.
            builder.inheritIO();
            // start returns at once; the Process is not kept or waited for, so the game runs on
            // its own.
            builder.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Message type 0 is ERROR_MESSAGE.
            JOptionPane.showMessageDialog(frame, "Không thể mở game: " + ex.getMessage(), "Lỗi", 0);
        }
    }

    /**
     * Sets Gdx.files so libGDX file calls work without a running libGDX application, then sets
     * Binary.storagePath to a default, replaced by the path.txt resource on the class path when
     * present.
     */
    static void initBinaryStoragePath() {
        try {
            // Any failure here is ignored so the storage path is still set.
            Gdx.files = new LwjglFiles();
        } catch (Throwable e) {}
        try {
            Binary.storagePath = "langla_data/unified/";
            ClassLoader classLoader = DesktopLauncher.class.getClassLoader();
            try (InputStream inputStream = classLoader.getResourceAsStream("path.txt")) {
                if (inputStream != null) {
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                        String line;
                        // Each line overwrites the last, so the final line of path.txt wins; an
                        // empty file keeps the default.
                        while ((line = reader.readLine()) != null) {
                            Binary.storagePath = line;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        // Sets the storage path before the window loads any accounts.
        initBinaryStoragePath();
        // The window is built, filled and shown on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                AccountManagerLauncher manager = new AccountManagerLauncher();
                manager.loadAccounts();
                manager.frame.setVisible(true);
            }
        });
    }
}
