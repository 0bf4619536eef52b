/*
 * Shows a team's members and drives the team actions from one bottom button whose label picks the
 * action: ordering, leaving or applying to join. The captain gets invite and start-fundraising
 * buttons instead. Calls must come in the order init(List), setStatus, setCaptain, because
 * setStatus reads isMember set by init and setCaptain reads status set by setStatus. Requests go
 * to the group and document endpoints through HttpKit and report results as toasts. Ids such as
 * the document and group id come from the host TeamDetailsActivity.
 */
package com.lanterix.tanghulu.activity.team.fg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.activity.personal.AgentAuthActivity;
import com.lanterix.tanghulu.activity.personal.MyAddressActivity;
import com.lanterix.tanghulu.activity.personal.PersonalInforActivity;
import com.lanterix.tanghulu.activity.team.SelectFriendActivity;
import com.lanterix.tanghulu.activity.team.TeamDetailsActivity;
import com.lanterix.tanghulu.activity.team.TeamOrderNowActivity;
import com.lanterix.tanghulu.adapter.TeamMemberAdapter;
import com.lanterix.tanghulu.entity.UserInfor;
import com.lanterix.tanghulu.fragment.base.BaseFragment;
import com.lanterix.tanghulu.utils.JRMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 成员页面 Fragment
 * 
 */
public class MemberFragment extends BaseFragment implements View.OnClickListener{

	private List<PathMap> data = new ArrayList<PathMap>();
	private TeamMemberAdapter adapter;
	private ListView listview;
	private Button btn_bottom,btn_start;
	private LinearLayout linear_captain;
	
	private int page = 1;
	/**
	 * Set by setStatus. Left at 0, it makes setCaptain disable the start button.
	 */
	private int status;
	/**
	 * Group id sent by invite, join and leave; it is empty until setStatus runs.
	 */
	private String teamId = "";
	private boolean isMember = false;
	private boolean isCaptain = false;

	public MemberFragment() {
	}

	public void init(List<PathMap> data) {
		this.data.clear();
		this.data.addAll(data);
		// adapter is used without a null check, so init must run after initView.
		adapter.notifyDataSetChanged();
		TeamDetailsActivity ta = ((TeamDetailsActivity)getActivity());
		// Scans for the current user's id under User/UserId. The first match marks membership and
		// returns, and only a list without a match calls notMember.
		for (int i = 0; i < data.size(); i++) {
			if(new JRMap(data.get(i).getPathMap("User")).getString("UserId").equals(UserInfor.getInstance().getUserID(ta))){
				isMember = true;
				((TeamDetailsActivity)getActivity()).isMember();
				return;
			}
		}
		isMember = false;
		ta.notMember();
	}

	@Override
	public int bindLayout() {
		return R.layout.fragment_member;
	}

	@Override
	public void initView(View view) {
		
		listview = (ListView) mContextView.findViewById(R.id.listview);
		adapter = new TeamMemberAdapter(getActivity(), data);
		listview.setAdapter(adapter);

		btn_bottom = (Button) mContextView.findViewById(R.id.btn_bottom);
		
		btn_bottom.setOnClickListener(this);
		mContextView.findViewById(R.id.btn_invite).setOnClickListener(this);
		mContextView.findViewById(R.id.btn_start).setOnClickListener(this);

		btn_start = (Button) mContextView.findViewById(R.id.btn_start);
		linear_captain = (LinearLayout) mContextView.findViewById(R.id.linear_captain);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// A plain ListView has no header here, so position indexes data directly. Tapping
				// your own row opens nothing.
				String userid = new JRMap(data.get(position).getPathMap("User")).getString("UserId");
				if (!userid.equals(UserInfor.getInstance().getUserID(getActivity()))) {
					startActivity(new Intent(getActivity(),
							PersonalInforActivity.class).putExtra("userid", userid));
				}
			}
		});
		
	}

	@Override
	public void doBusiness(Context mContext) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bottom:
			// The action is chosen by comparing the label that setStatus wrote, so the texts there
			// and here must match.
			if (btn_bottom.getText().toString().equals("我要报单")) {
				if (UserInfor.getInstance().isAuth(getActivity())) {
					getContractList();
				}else {
					showToast("报单仅对认证用户开放,请先认证");
					PathMap data = new PathMap();
					// If reading the stored user info fails, the empty map made above is passed
					// on.
					try {
						data = UserInfor.getInstance().getUserInforJson(getActivity());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(data.getString("Authentication") != null){
						// The stored Authentication value is a string. It is parsed into a nested
						// PathMap and put back under the same key before being handed to
						// AgentAuthActivity.
						PathMap Authentication= new PathMap(data.getString("Authentication"));
						data.put("Authentication", Authentication);
					}
					startActivity(new Intent(getActivity(), AgentAuthActivity.class).putExtra("data", data));
				}
			}else if (btn_bottom.getText().toString().equals("退出队伍")) {
				leaveTeam();
			}else {
				joinTeam();
			}
			break;
			
		case R.id.btn_invite:
			startActivity(new Intent(getActivity(), SelectFriendActivity.class).putExtra("DataId", teamId));
			break;
			
		case R.id.btn_start:
			doStart();
			break;

		default:
			break;
		}		
	}

	private void getContractList(){
		PathMap map = getArgs();
		map.put("DocumentId", ((TeamDetailsActivity)getActivity()).getDocumentId());
		map.put("Page", 1);
		map.put("PageSize", 20);
		// Asks only whether the document has any contract. The first page of up to 20 is fetched:
		// none opens the contract prompt, and one or more goes straight to TeamOrderNowActivity.
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).get(getActivity(), "/Document/ContractList", map, new HttpPathMapResp() {
			
			@Override
			public void success(PathMap result) {
				List<PathMap> list = new ArrayList<>();
				list.addAll(result.getList("Data", PathMap.class));
				if (list.size() == 0) {
					showContractDialog();
				}else {
					Intent intent = new Intent(getActivity(), TeamOrderNowActivity.class);
					intent.putExtra("DocumentId", ((TeamDetailsActivity)getActivity()).getDocumentId());
					intent.putExtra("groupId", ((TeamDetailsActivity)getActivity()).getGroupId());
					intent.putExtra("groupName", ((TeamDetailsActivity)getActivity()).getGroupName());
					intent.putExtra("productname", ((TeamDetailsActivity)getActivity()).getProductName());
					startActivity(intent);
				}
			}
			
			@Override
			public void fail(HttpError error) {
				showToast(error);
			}
		});
	}
	
	protected void showContractDialog() {
		new AlertDialog.Builder(getActivity()).setTitle("提示")
		.setMessage("请先获取合同")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Only the positive button continues; the negative one just closes the dialog.
				getContractDialog();	
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}

	private void getContractDialog() {
		PathMap userinfor = new PathMap();
		try {
			userinfor = UserInfor.getInstance().getUserInforJson(getActivity());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Without a stored address the user is sent to MyAddressActivity and no dialog is shown,
		// so the contract flow has to be started again afterwards.
		if (!userinfor.containsKey("Address") || userinfor.getString("Address") == null) {
			startActivity(new Intent(getActivity(), MyAddressActivity.class).putExtra("data", userinfor));
			return;
		}
		View view = android.view.View.inflate(getActivity(), R.layout.dialog_contract, null);
		final EditText count = (EditText) view.findViewById(R.id.count);
		final EditText price = (EditText) view.findViewById(R.id.price);
		final EditText address = (EditText) view.findViewById(R.id.address);

		// Count starts at 1 and address at the saved address; price starts empty.
		count.setText("1");
		address.setText(UserInfor.getInstance().getUserAddress(getActivity()));

		new AlertDialog.Builder(getActivity())
				.setTitle("")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(view)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@SuppressLint("NewApi")
							public void onClick(DialogInterface dialog,
									int which) {
								String num = count.getText().toString();
								String money = price.getText().toString();
								// The address is read from the field at confirm time, so any edits
								// made in the dialog are what gets sent and saved.
								doSubmitContractCount(num, money,address.getText().toString());
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * 获取合同
	 */
	protected void doSubmitContractCount(String num,String money, final String address) {
		PathMap map = getPostArgs();
		map.put("DocumentId", ((TeamDetailsActivity)getActivity()).getDocumentId());
		map.put("Count", num);
		map.put("Price", money);
		map.put("Address", address);

		HttpKit.create(HttpKit.PLATFORM.OTHER)
				.setHeader(getHeader())
				.post(getActivity(), "/Document/SendContract", map,
						new HttpPathMapResp() {
							@Override
							public void success(PathMap result) {
								showToast("请求成功");
								// The entered address is stored only after a successful request,
								// so the next contract dialog is prefilled with it.
								UserInfor.getInstance().setUserAddress(getActivity(), address);
							}

							@Override
							public void fail(HttpError error) {
								showToast(error);
							}
						});
	}
	
	/**
	 * 开始募资
	 */
	private void doStart() {
		PathMap map = getPostArgs();
		map.put("GroupId", ((TeamDetailsActivity)getActivity()).getGroupId());
		// Success only shows a toast and changes no view state.
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.post(getActivity(), "/Group/ProceedGroup", map, new HttpPathMapResp() {
							@Override
							public void success(PathMap result) {
								showToast("开始募资成功");
							}

							@Override
							public void fail(HttpError error) {
								showToast(error);
							}
						});
		
	}

	/**
	 * 设置小队状态
	 */
	public void setStatus(final int status, String teamId) {
		this.status = status;
		this.teamId = teamId;
		// For example, a member with status 1 gets 退出队伍, a member with any other status gets 我要报单,
		// and a non-member gets 申请加入 whatever the status.
		if (isMember) {
			if (status == 1) {
				btn_bottom.setText("退出队伍");
			}else {
				btn_bottom.setText("我要报单");
			}
		}else {
			btn_bottom.setText("申请加入");
		}
		
	}

	public void setCaptain() {
		isCaptain = true;
		adapter.setCaptain(isCaptain);
		linear_captain.setVisibility(View.VISIBLE);
		// The captain uses the panel's buttons instead of the bottom one.
		btn_bottom.setVisibility(View.GONE);
		// Any status other than 1 marks fundraising as started, so the start button is disabled,
		// greyed and relabeled. If status was never set it is 0, which also lands here.
		if (status != 1) {
			btn_start.setEnabled(false);
			btn_start.setBackgroundColor(Color.parseColor("#c0c0c0"));
			btn_start.setText("已开始募资");
		}
	}
	
	/**
	 * 报名
	 */
	private void joinTeam() {
		PathMap map = getPostArgs();
		// teamId comes from setStatus; if this runs earlier, an empty GroupId is posted.
		map.put("GroupId", teamId);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.post(getActivity(), "/Group/JoinGroup", map, new HttpPathMapResp() {
							@Override
							public void success(PathMap result) {
								showToast("申请发送成功");
							}

							@Override
							public void fail(HttpError error) {
								showToast(error);
							}
						});
	}
	
	/**
	 * 退出
	 */
	private void leaveTeam() {
		PathMap map = getPostArgs();
		// Uses the same GroupId source as joinTeam. Success only shows a toast and leaves the
		// member list unchanged.
		map.put("GroupId", teamId);
		HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader())
				.post(getActivity(), "/Group/QuitGroupUser", map, new HttpPathMapResp() {
							@Override
							public void success(PathMap result) {
								showToast("退出成功");
							}

							@Override
							public void fail(HttpError error) {
								showToast(error);
							}
						});
	}

}
